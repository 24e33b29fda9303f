/*
 * 远程文件服务的替身（stand-in），不是真实服务：仅供本库的测试与示例在本机运行。
 * Stand-in for the remote file service, for this library's tests and example only.
 */
package com.el.coordinator.file.stub;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.IdUtil;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.api.FsmApiConstant;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FilePackageParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.PackageEntryParam;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileChunkSaveVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.PackageResultVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件服务替身的接口，记录与文件内容都保存在内存中
 */
@RestController
@RequestMapping(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
public class FsmStubController {

    private static final MediaType ZIP = new MediaType("application", "zip");

    /**
     * 已上传的文件，按上传顺序
     */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    /**
     * 已申请、尚未上传的文件
     */
    private final Map<String, StoredFile> applied = new HashMap<>();
    /**
     * 分片上传的申请及已收到的分片
     */
    private final Map<Long, CreatFileUploadInfoParam<?>> chunkApplies = new HashMap<>();
    private final Map<Long, TreeMap<Integer, byte[]>> chunkParts = new HashMap<>();
    /**
     * 打包申请id与压缩包的文件编号
     */
    private final Map<Long, String> packages = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();

    private static class StoredFile {
        final String fileCode = IdUtil.fastSimpleUUID();
        final String fileToKen = IdUtil.fastSimpleUUID();
        final CreatFileUploadInfoParam<?> info;
        byte[] content;

        StoredFile(CreatFileUploadInfoParam<?> info) {
            this.info = info;
        }
    }

    @PostMapping(FsmApiConstant.API_POST_UPLOAD_APPLY)
    public synchronized ApiResult<CreatFileUploadInfoVO> applyFileUploadInfo(@Valid @RequestBody CreatFileUploadInfoParam<?> param) {
        StoredFile file = new StoredFile(param);
        applied.put(file.fileCode, file);
        CreatFileUploadInfoVO vo = new CreatFileUploadInfoVO();
        vo.setFileCode(file.fileCode);
        vo.setFileToKen(file.fileToKen);
        return ApiResult.ok(vo);
    }

    @PostMapping(FsmApiConstant.API_POST_UPLOAD)
    public synchronized ApiResult<StartFileUploadVO> upload(@RequestParam String fileCode, @RequestParam String fileToKen,
                                                            @RequestParam MultipartFile file) throws IOException {
        StoredFile stored = applied.get(fileCode);
        if (stored == null || !stored.fileToKen.equals(fileToKen)) {
            return ApiResult.fail("文件编号或上传令牌无效");
        }
        applied.remove(fileCode);
        stored.info.setOriginalFilename(CharSequenceUtil.blankToDefault(stored.info.getOriginalFilename(), file.getOriginalFilename()));
        stored.info.setMimeType(CharSequenceUtil.blankToDefault(stored.info.getMimeType(), file.getContentType()));
        stored.content = file.getBytes();
        files.put(fileCode, stored);
        return ApiResult.ok(uploaded(stored));
    }

    @PostMapping(FsmApiConstant.API_CHUNK_APPLY)
    public synchronized ApiResult<Long> applyChunk(@Valid @RequestBody CreatFileUploadInfoParam<?> param) {
        long uploadId = ids.incrementAndGet();
        chunkApplies.put(uploadId, param);
        chunkParts.put(uploadId, new TreeMap<>());
        return ApiResult.ok(uploadId);
    }

    @PostMapping(FsmApiConstant.API_CHUNK_UPLOAD)
    public synchronized ApiResult<StartFileUploadVO> uploadChunk(@Valid FileChunkSaveVO vo,
                                                                 @RequestParam(required = false) MultipartFile file) throws IOException {
        TreeMap<Integer, byte[]> parts = chunkParts.get(vo.getUploadId());
        if (parts == null) {
            return ApiResult.fail("上传记录不存在");
        }
        if (file != null) {
            if (vo.getPartNumber() == null) {
                return ApiResult.fail("分片号为空");
            }
            parts.put(vo.getPartNumber(), file.getBytes());
        }
        if (!vo.getMerge()) {
            return ApiResult.ok(null);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        parts.values().forEach(content::writeBytes);
        chunkParts.remove(vo.getUploadId());
        return ApiResult.ok(uploaded(store(chunkApplies.remove(vo.getUploadId()), content.toByteArray())));
    }

    @GetMapping(FsmApiConstant.API_GET_File_CODE)
    public synchronized ApiResult<FileUploadInfoVO> getFileUploadInfoByFileCode(@PathVariable String fileCode) {
        StoredFile file = files.get(fileCode);
        return file == null ? ApiResult.fail("文件不存在") : ApiResult.ok(toVO(file));
    }

    @PostMapping(FsmApiConstant.API_POST_SEARCH)
    public synchronized ApiResult<PagingVO<FileUploadInfoVO>> search(@RequestBody FileUploadInfoQueryParam<?> query) {
        List<FileUploadInfoVO> matched = files.values().stream()
                .filter(file -> matches(file, query)).map(this::toVO).collect(Collectors.toList());
        PagingVO<FileUploadInfoVO> page = new PagingVO<>();
        page.setTotal(matched.size());
        page.setRecords(matched.stream()
                .skip(Math.max(0L, (long) (query.getCurrent() - 1) * query.getSize()))
                .limit(Math.max(0, query.getSize()))
                .collect(Collectors.toList()));
        return ApiResult.ok(page);
    }

    @GetMapping(FsmApiConstant.API_GET_FILE_EXISTS)
    public synchronized ApiResult<Boolean> exists(@PathVariable String fileCode) {
        return ApiResult.ok(files.containsKey(fileCode));
    }

    @PostMapping(FsmApiConstant.API_POST_FILE_EXISTS)
    public synchronized ApiResult<Boolean> exists(@RequestBody List<String> fileCodes) {
        return ApiResult.ok(files.keySet().containsAll(fileCodes));
    }

    @GetMapping(FsmApiConstant.API_GET_DOWNLOAD)
    public synchronized ResponseEntity<byte[]> download(@PathVariable String fileCode, @RequestParam(required = false) String childFlag) {
        StoredFile file = CharSequenceUtil.isBlank(childFlag) ? files.get(fileCode) : files.values().stream()
                .filter(child -> fileCode.equals(child.info.getParentFileCode()) && childFlag.equals(child.info.getChildFlag()))
                .findFirst().orElse(null);
        return content(file);
    }

    @PutMapping(FsmApiConstant.API_PUT_DELETE_FILE)
    public synchronized ApiResult<Integer> deleteFile(@PathVariable String fileCode) {
        return ApiResult.ok(files.remove(fileCode) == null ? 0 : 1);
    }

    @PostMapping(FsmApiConstant.API_PACKAGE_DOWNLOAD)
    public synchronized ResponseEntity<byte[]> packageDownload(@Valid @RequestBody FilePackageParam param) throws IOException {
        byte[] zip = zip(param);
        return zip == null ? ResponseEntity.notFound().build() : ResponseEntity.ok().contentType(ZIP).body(zip);
    }

    @PostMapping(FsmApiConstant.API_PACKAGE_APPLY)
    public synchronized ApiResult<Long> packageApply(@Valid @RequestBody FilePackageParam param) throws IOException {
        byte[] zip = zip(param);
        if (zip == null) {
            return ApiResult.fail("打包的文件不存在");
        }
        CreatFileUploadInfoParam<?> info = new CreatFileUploadInfoParam<>();
        info.setOriginalFilename(CharSequenceUtil.blankToDefault(param.getPackageName(), "package") + ".zip");
        info.setMimeType(ZIP.toString());
        long applyId = ids.incrementAndGet();
        packages.put(applyId, store(info, zip).fileCode);
        return ApiResult.ok(applyId);
    }

    @GetMapping(FsmApiConstant.API_PACKAGE_FINISHED)
    public synchronized ApiResult<PackageResultVO> packageResult(@RequestParam Long applyId) {
        String fileCode = packages.get(applyId);
        if (fileCode == null) {
            return ApiResult.fail("打包任务不存在");
        }
        PackageResultVO vo = new PackageResultVO();
        vo.setFinished(true);
        vo.setFileCode(fileCode);
        return ApiResult.ok(vo);
    }

    @GetMapping(FsmApiConstant.API_PACKAGE_APPLY_DOWNLOAD)
    public synchronized ResponseEntity<byte[]> packageApplyDownload(@RequestParam Long applyId) {
        return content(files.get(packages.get(applyId)));
    }

    private StoredFile store(CreatFileUploadInfoParam<?> info, byte[] content) {
        StoredFile file = new StoredFile(info);
        file.content = content;
        files.put(file.fileCode, file);
        return file;
    }

    /**
     * 打包文件，有文件不存在时返回 null
     */
    private byte[] zip(FilePackageParam param) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (PackageEntryParam entry : param.getFileList()) {
                StoredFile file = files.get(entry.getFileCode());
                if (file == null) {
                    return null;
                }
                List<String> path = new ArrayList<>(CollUtil.emptyIfNull(entry.getFileDirectories()));
                path.add(CharSequenceUtil.blankToDefault(entry.getNewFileName(), file.info.getOriginalFilename()));
                zip.putNextEntry(new ZipEntry(String.join("/", path)));
                zip.write(file.content);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static ResponseEntity<byte[]> content(StoredFile file) {
        if (file == null) {
            return ResponseEntity.notFound().build();
        }
        String mimeType = CharSequenceUtil.blankToDefault(file.info.getMimeType(), MediaType.APPLICATION_OCTET_STREAM_VALUE);
        return ResponseEntity.ok().contentType(MediaType.parseMediaType(mimeType)).body(file.content);
    }

    private static boolean matches(StoredFile file, FileUploadInfoQueryParam<?> query) {
        CreatFileUploadInfoParam<?> info = file.info;
        return same(query.getDocCode(), info.getDocCode()) && same(query.getTenant(), info.getTenant())
                && same(query.getProject(), info.getProject()) && same(query.getBusiness(), info.getBusiness())
                && same(query.getGroupFlag(), info.getGroupFlag())
                && same(query.getOriginalName(), info.getOriginalFilename())
                && same(CharSequenceUtil.removePrefix(query.getSuffix(), "."), FileNameUtil.extName(info.getOriginalFilename()))
                && (CollUtil.isEmpty(query.getFileCode()) || query.getFileCode().contains(file.fileCode))
                && same(query.getAttribute1(), info.getAttribute1()) && same(query.getAttribute2(), info.getAttribute2())
                && same(query.getAttribute3(), info.getAttribute3()) && same(query.getAttribute4(), info.getAttribute4())
                && same(query.getAttribute5(), info.getAttribute5());
    }

    /**
     * 未设置的条件视为满足
     */
    private static boolean same(String condition, String value) {
        return CharSequenceUtil.isBlank(condition) || condition.equals(value);
    }

    private FileUploadInfoVO toVO(StoredFile file) {
        FileUploadInfoVO vo = new FileUploadInfoVO();
        vo.setFileCode(file.fileCode);
        vo.setOriginalName(file.info.getOriginalFilename());
        return vo;
    }

    private static StartFileUploadVO uploaded(StoredFile file) {
        StartFileUploadVO vo = new StartFileUploadVO();
        vo.setFileCode(file.fileCode);
        return vo;
    }
}
