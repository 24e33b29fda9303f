/*
 * Integration tests that drive FsmApiRequest over real HTTP against the in-memory file service
 * from FsmStubApplication. The service is started once per class on a free port, and its URL, the
 * shared client and the temp directory are static, so they are valid only between @BeforeAll and
 * @AfterAll. Most tests create files through upload(), which applies for a code and token and then
 * sends a temp file. They then check what the client returns for lookup, search, existence,
 * download, packaging and delete. Because stored files persist across tests, each test uses its
 * own names or group flag instead of assuming an empty store.
 */
package com.el.coordinator.file.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.enums.FsmUploadAttributeEnum;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FilePackageParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.PackageEntryParam;
import com.el.coordinator.file.parameter.StartFileUploadParam;
import com.el.coordinator.file.stub.FsmStubApplication;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileChunkSaveVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.PackageResultVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * 通过 FsmApiRequest 调用 stubs/ 中的文件服务替身
 */
class FsmApiRequestTest {

    /**
     * The directory must be static because the static helper file() writes into it from every
     * test.
     */
    @TempDir
    static Path dir;

    private static ConfigurableApplicationContext stub;

    private static String serviceUrl;

    private static FsmApiRequest api;

    @BeforeAll
    static void start() {
        // Port 0 lets the server pick any free port; the chosen port is only known after startup,
        // so it is read back from local.server.port.
        stub = FsmStubApplication.start("--server.port=0");
        serviceUrl = "http://localhost:" + stub.getEnvironment().getProperty("local.server.port");
        // This client uses RestTemplate's default error handler; the package test builds a second
        // client that never treats a status as an error.
        api = new FsmApiRequest(serviceUrl, new RestTemplate());
    }

    @AfterAll
    static void stop() {
        stub.close();
    }

    @Test
    void uploadsWholeFileAndRefusesWrongTokenOrMissingTenant() throws IOException {
        // upload() asserts success before returning the code, so this checks that the whole-file
        // upload from a java.io.File really stored it.
        assertTrue(api.exsits(upload(param("a.txt"), "by file")).getData());

        CreatFileUploadInfoVO applied = api.applyFileUploadInfo(param("b.txt")).getData();
        // ByteArrayResource reports no filename, so getFilename is overridden to give the uploaded
        // part the name b.txt.
        Resource resource = new ByteArrayResource("by resource".getBytes(UTF_8)) {
            @Override
            public String getFilename() {
                return "b.txt";
            }
        };
        ApiResult<StartFileUploadVO> byResource = api.startFileUploadResource(resource, start(applied.getFileCode(), applied.getFileToKen()));
        assertEquals("by resource", text(api.download(byResource.getData().getFileCode(), null)));

        CreatFileUploadInfoVO other = api.applyFileUploadInfo(param("c.txt")).getData();
        // The code for c.txt was really applied for, so the refusal can come only from the wrong
        // token, not from an unknown code.
        ApiResult<StartFileUploadVO> wrongToken = api.startFileUploadFile(file("x"), start(other.getFileCode(), "wrong"));
        assertFalse(wrongToken.isSuccess());
        assertEquals("文件编号或上传令牌无效", wrongToken.getMsg());

        CreatFileUploadInfoParam<Void> noTenant = param("d.txt");
        // Clearing the tenant makes the apply request invalid; the test expects a failed ApiResult
        // starting with 上传文件失败, not a thrown exception.
        noTenant.setTenant(null);
        ApiResult<CreatFileUploadInfoVO> refused = api.applyFileUploadInfo(noTenant);
        assertFalse(refused.isSuccess());
        assertTrue(refused.getMsg().startsWith("上传文件失败"), refused.getMsg());
    }

    @Test
    void chunkedUploadJoinsPartsInPartNumberOrder() throws IOException {
        Long uploadId = api.applyChunk(param("chunked.txt")).getData();
        // Part 1 is sent before part 0, so the result reads "hello world" only if parts are joined
        // by part number rather than by arrival order.
        assertTrue(api.uploadChunk(new FileSystemResource(file("world")), chunk(uploadId, 1, false)).isSuccess());
        assertTrue(api.uploadChunk(new FileSystemResource(file("hello ")), chunk(uploadId, 0, false)).isSuccess());
        // The merge call sends no file and no part number; merge=true alone joins the stored parts
        // and returns the new file code.
        ApiResult<StartFileUploadVO> merged = api.uploadChunk(null, chunk(uploadId, null, true));
        assertEquals("hello world", text(api.download(merged.getData().getFileCode(), null)));
    }

    @Test
    void findFileCodeOneGivesOriginalName() throws IOException {
        // The temp file sent has a generated name, so getting back report.pdf shows that the name
        // given at apply time is kept.
        assertEquals("report.pdf", api.findFileCodeOne(upload(param("report.pdf"), "x")).getData().getOriginalName());
        assertFalse(api.findFileCodeOne("unknown").isSuccess());
    }

    @Test
    void searchPagesTheRecordsThatMeetTheCondition() throws IOException {
        CreatFileUploadInfoParam<Void> grouped = param("grouped.txt");
        grouped.setGroupFlag("search");
        // Three files share the group flag, while other.txt, which has no flag, must be filtered
        // out.
        List<String> fileCodes = List.of(upload(grouped, "1"), upload(grouped, "2"), upload(grouped, "3"));
        upload(param("other.txt"), "4");
        FileUploadInfoQueryParam<Void> query = new FileUploadInfoQueryParam<>();
        query.setGroupFlag("search");
        // Page 2 of size 2 over 3 matches skips 2 and leaves only the third, so records equal
        // fileCodes.subList(2, 3) while total stays 3; this also relies on upload order.
        query.setSize(2);
        query.setCurrent(2);
        PagingVO<FileUploadInfoVO> page = api.search(query).getData();
        assertEquals(3, page.getTotal());
        assertEquals(fileCodes.subList(2, 3), page.getRecords().stream().map(FileUploadInfoVO::getFileCode).collect(Collectors.toList()));
    }

    @Test
    void exsitsForOneCodeAndForAList() throws IOException {
        String fileCode = upload(param("e.txt"), "x");
        assertTrue(api.exsits(fileCode).getData());
        // An unknown code gives data false rather than a failed result, so getData() is not null
        // here.
        assertFalse(api.exsits("unknown").getData());
        assertTrue(api.exsits(List.of(fileCode)).getData());
        // The list form is true only when every code exists; one unknown code makes it false.
        assertFalse(api.exsits(List.of(fileCode, "unknown")).getData());
    }

    @Test
    void downloadGivesContentTypeAndChildFile() throws IOException {
        CreatFileUploadInfoParam<Void> parent = param("page.html");
        parent.setMimeType("text/html");
        String parentCode = upload(parent, "<p>parent</p>");
        CreatFileUploadInfoParam<Void> child = param("thumb.txt");
        // A child is found through its parent's code plus childFlag, not through its own code.
        child.setParentFileCode(parentCode);
        child.setChildFlag("thumb");
        upload(child, "child");

        HttpEntity<Resource> download = api.download(parentCode, null);
        assertEquals(MediaType.TEXT_HTML, download.getHeaders().getContentType());
        assertEquals("<p>parent</p>", text(download));
        assertEquals("child", text(api.download(parentCode, "thumb")));
    }

    @Test
    void downloadStreamingNamesTheOriginalFileAndWritesContent() throws IOException {
        // A non-ASCII name checks that Content-Disposition carries a filename that decodes back
        // intact.
        HttpEntity<StreamingResponseBody> entity = api.downloadStreaming(upload(param("报告.txt"), "streamed"), null);
        assertEquals("报告.txt", entity.getHeaders().getContentDisposition().getFilename());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.getBody().writeTo(out);
        assertEquals("streamed", out.toString(UTF_8));

        // 已写出部分内容后连接断开：不重试，以免文件内容重复
        String content = "x".repeat(5000);
        StreamingResponseBody body = api.downloadStreaming(upload(param("big.txt"), content), null).getBody();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The first block write succeeds and the second throws, like a connection that drops after
        // part of the file has gone out.
        OutputStream dropsOnSecondWrite = new OutputStream() {
            private int writes;

            @Override
            public void write(int b) {
                received.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (++writes == 2) {
                    throw new IOException("connection reset");
                }
                received.write(b, off, len);
            }
        };
        // A retry would write the first block again and push received past 5000, so staying below
        // that proves there was no retry.
        assertThrows(ResourceAccessException.class, () -> body.writeTo(dropsOnSecondWrite));
        assertTrue(received.size() < content.length());

        // 三次下载都失败时报错，不返回空内容
        StreamingResponseBody noChild = api.downloadStreaming(upload(param("parent.txt"), "x"), "none").getBody();
        assertThrows(IOException.class, () -> noChild.writeTo(new ByteArrayOutputStream()));
    }

    @Test
    void downloadByPackagePutsEntriesUnderDirectoriesWithNewNames() throws IOException {
        // The first entry has directories and a new name; the second has neither, so it goes to
        // the zip root as two.txt.
        FilePackageParam param = pkg(entry(upload(param("one.txt"), "1"), List.of("a", "b"), "renamed.txt"),
                entry(upload(param("two.txt"), "2"), null, null));
        // Directories are joined with / before the name, so a, b and renamed.txt give the entry
        // path a/b/renamed.txt.
        assertEquals(Map.of("a/b/renamed.txt", "1", "two.txt", "2"), unzip(api.downloadByPackage(param).getBody()));

        // 错误处理器不抛异常时，服务返回错误状态也要报错，而不是空压缩包
        RestTemplate lenient = new RestTemplate();
        lenient.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        StreamingResponseBody missing = new FsmApiRequest(serviceUrl, lenient).downloadByPackage(pkg(entry("unknown", null, null))).getBody();
        assertThrows(IOException.class, () -> missing.writeTo(new ByteArrayOutputStream()));
    }

    @Test
    void applyPackageFinishesAndDownloadsTheZip() throws IOException {
        // applyPackage returns an apply id, not a file code; packageResult maps it to the zip's
        // file code.
        Long applyId = api.applyPackage(pkg(entry(upload(param("p.txt"), "packed"), null, null))).getData();
        PackageResultVO result = api.packageResult(applyId).getData();
        assertTrue(result.getFinished());
        // The zip is stored as the package name plus .zip, so pkg gives pkg.zip, and it can be
        // looked up like any upload.
        assertEquals("pkg.zip", api.findFileCodeOne(result.getFileCode()).getData().getOriginalName());
        assertEquals(Map.of("p.txt", "packed"), unzip(api.downloadPackage(applyId, "pkg").getBody()));
    }

    @Test
    void deleteFileRemovesIt() throws IOException {
        String fileCode = upload(param("gone.txt"), "x");
        // One file was removed, so the count is 1.
        assertEquals(1, api.deleteFile(fileCode).getData());
        assertFalse(api.exsits(fileCode).getData());
    }

    /**
     * Fills every field the tests rely on, so each test changes only what it checks, as the
     * no-tenant case does.
     */
    private static CreatFileUploadInfoParam<Void> param(String originalFilename) {
        CreatFileUploadInfoParam<Void> param = new CreatFileUploadInfoParam<>();
        param.setTenant("tenant");
        param.setProject("project");
        param.setBusiness("business");
        param.setUploaderCode("tester");
        param.setAttribute(FsmUploadAttributeEnum.DYNAMIC);
        param.setOriginalFilename(originalFilename);
        return param;
    }

    /**
     * Runs both upload steps with a fresh temp file and fails the calling test at once, showing
     * the service message, if the second step is refused.
     */
    private static String upload(CreatFileUploadInfoParam<Void> param, String content) throws IOException {
        CreatFileUploadInfoVO applied = api.applyFileUploadInfo(param).getData();
        ApiResult<StartFileUploadVO> uploaded = api.startFileUploadFile(file(content), start(applied.getFileCode(), applied.getFileToKen()));
        assertTrue(uploaded.isSuccess(), uploaded.getMsg());
        return uploaded.getData().getFileCode();
    }

    private static StartFileUploadParam start(String fileCode, String fileToKen) {
        StartFileUploadParam param = new StartFileUploadParam();
        param.setFileCode(fileCode);
        param.setFileToKen(fileToKen);
        return param;
    }

    private static File file(String content) throws IOException {
        return Files.writeString(Files.createTempFile(dir, "upload", ".txt"), content).toFile();
    }

    /**
     * partNumber is an Integer so that the merge call can leave it null.
     */
    private static FileChunkSaveVO chunk(Long uploadId, Integer partNumber, boolean merge) {
        FileChunkSaveVO vo = new FileChunkSaveVO();
        vo.setUploadId(uploadId);
        vo.setPartNumber(partNumber);
        vo.setMerge(merge);
        return vo;
    }

    private static PackageEntryParam entry(String fileCode, List<String> fileDirectories, String newFileName) {
        PackageEntryParam entry = new PackageEntryParam();
        entry.setFileCode(fileCode);
        entry.setFileDirectories(fileDirectories);
        entry.setNewFileName(newFileName);
        return entry;
    }

    /**
     * Every package is named pkg, which the applyPackage test relies on when it expects pkg.zip.
     */
    private static FilePackageParam pkg(PackageEntryParam... entries) {
        FilePackageParam param = new FilePackageParam();
        param.setPackageName("pkg");
        param.setFileList(List.of(entries));
        return param;
    }

    private static String text(HttpEntity<Resource> entity) throws IOException {
        // Decodes as UTF-8, the same charset Files.writeString used when file() created the
        // uploads.
        return StreamUtils.copyToString(entity.getBody().getInputStream(), UTF_8);
    }

    /**
     * Buffers the whole streamed zip, then maps each entry name to its text; copying from zip
     * reads only the current entry, because ZipInputStream signals end of stream at each entry
     * boundary.
     */
    private static Map<String, String> unzip(StreamingResponseBody body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), StreamUtils.copyToString(zip, UTF_8));
            }
        }
        return entries;
    }
}
