/*
 * Client for a remote file service, reached over HTTP through one injected RestTemplate. Each
 * public method builds its URL as serviceUrl, then two shared path segments from FsmApiConstant,
 * then an endpoint path, and sends one request (or a few retried ones). Uploads go either through
 * applyFileUploadInfo followed by a multipart startFileUpload call, or through applyChunk followed
 * by uploadChunk calls that carry an uploadId, a part number and a merge flag. Downloads either
 * buffer the whole body (download) or return a StreamingResponseBody that calls the service only
 * when the container writes the response; packaged downloads work the same way, directly or
 * through applyPackage, packageResult and downloadPackage keyed by an applyId. Error handling
 * differs by method: some turn exceptions into ApiResult.fail, some require status 200, and some
 * let RestTemplate exceptions propagate to the caller.
 */
package com.el.coordinator.file.api;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.enums.FsmApiConstantEnum;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FilePackageParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.StartFileUploadParam;
import com.el.coordinator.file.service.FileServiceApiInterface;
import com.el.coordinator.file.utils.ParserUtil;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileChunkSaveVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.PackageResultVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * 文件服务访问请求实现类
 */
public class FsmApiRequest implements FileServiceApiInterface {

    /**
     * Shared by all instances; it logs failed attempts and the outcome of each packaged download.
     */
    private static final Logger log = LoggerFactory.getLogger(FsmApiRequest.class);

    // 域名和端口服务名
    private String serviceUrl;


    /**
     * Performs every HTTP call, so its message converters and error handler decide how bodies are
     * serialized and whether a 4xx or 5xx status throws or comes back as a response.
     */
    private RestTemplate restTemplate;

    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance serves concurrent requests.
     * It yields a 17-digit timestamp (year to milliseconds) used as the zip name when no package
     * name is given.
     */
    private DateTimeFormatter formatterLong = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");


    /**
     * Neither argument is checked; a null restTemplate only fails on the first call, and
     * serviceUri is used verbatim as the start of every URL, so it must not end in a way that
     * doubles the separator of the path constants.
     */
    public FsmApiRequest(String serviceUri, RestTemplate restTemplate) {
        this.serviceUrl = serviceUri;
        this.restTemplate = restTemplate;
    }


    /**
     * 申请文件上传获取文件编号
     * @param creatFileUploadInfoParam
     * @return
     */
    @Override
    public ApiResult<CreatFileUploadInfoVO> applyFileUploadInfo(CreatFileUploadInfoParam creatFileUploadInfoParam){
        // Each call builds a fresh URL, so serviceUrl is read per request and nothing is cached
        // between calls.
        final StringBuilder stringBuilder = new StringBuilder(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstant.API_POST_UPLOAD_APPLY);
        String url = stringBuilder.toString();
        ParameterizedTypeReference<ApiResult<CreatFileUploadInfoVO>> typeRef =
                new ParameterizedTypeReference<ApiResult<CreatFileUploadInfoVO>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        // The parameter object itself is the body, written by the RestTemplate's message
        // converters; the declared MultiValueMap type of the raw HttpEntity is not what is
        // actually sent.
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity(creatFileUploadInfoParam, headers);
        ResponseEntity<ApiResult<CreatFileUploadInfoVO>> responseEntity = null;
        try{
            // Any exception, including a 4xx or 5xx thrown by the error handler, is logged and
            // turned into a failed ApiResult carrying the exception message.
            responseEntity = this.restTemplate.exchange(url, HttpMethod.POST, requestEntity, typeRef);
        } catch (Exception e) {
            log.error("上传文件异常：", e);
            return ApiResult.fail("上传文件失败：" + e.getMessage());
        }
        // The service's ApiResult is passed through unchanged, success or not; an empty response
        // body gives null here.
        return responseEntity.getBody();
    }


    /**
     * 上传文件
     * @param file
     * @param startFileUploadParam
     * @return
     */
    @Override
    public ApiResult<StartFileUploadVO> startFileUploadFile(File file, StartFileUploadParam startFileUploadParam) {
        // Wraps the file without reading it; the bytes are read from disk only when the multipart
        // request is written.
        FileSystemResource resource = new FileSystemResource(file);
        return startFileUploadResource(resource, startFileUploadParam);
    }

    @Override
    public ApiResult<StartFileUploadVO> startFileUploadResource(Resource resource, StartFileUploadParam startFileUploadParam){
        final StringBuilder stringBuilder = new StringBuilder(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstantEnum.API_POST_UPLOAD.getUrl());
        String url = stringBuilder.toString();
        MultiValueMap<String, Object> requestEntity = new LinkedMultiValueMap<>();
        // Sent as three multipart form fields; the two text fields come straight from the
        // parameter object, and the resource becomes a file part named file.
        requestEntity.add("fileCode", startFileUploadParam.getFileCode());
        requestEntity.add("fileToKen", startFileUploadParam.getFileToKen());
        requestEntity.add("file", resource);
        ParameterizedTypeReference<ApiResult<StartFileUploadVO>> typeRef =
                new ParameterizedTypeReference<ApiResult<StartFileUploadVO>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        // Forces the multipart encoding, so the form converter writes each map entry as its own
        // part.
        headers.set("Content-Type", "multipart/form-data");
        HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity(requestEntity, headers);
        // No try block here: connection errors and error statuses thrown by RestTemplate propagate
        // to the caller, unlike the apply methods.
        ResponseEntity<ApiResult<StartFileUploadVO>> responseEntity = this.restTemplate.exchange(url, HttpMethod.POST, httpEntity, typeRef);
        ApiResult<StartFileUploadVO> fileUploadInfoVOApiResult = responseEntity.getBody();
        // A null body would throw a NullPointerException here, since isSuccess is called without a
        // check.
        if (fileUploadInfoVOApiResult.isSuccess()) {
            return fileUploadInfoVOApiResult;
        }
        // A failed result is rebuilt with only its message, so any data or code in the service's
        // failure result is dropped.
        return ApiResult.fail(fileUploadInfoVOApiResult.getMsg());
    }


    @Override
    public ApiResult<Long> applyChunk(CreatFileUploadInfoParam reqVO) {
        // Same URL layout as the other calls, built by plain concatenation.
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_CHUNK_APPLY;
        ResponseEntity<ApiResult<Long>> applyResult = null;
        try {
            // Null headers give an entity with empty headers; the request object is written as the
            // body.
            applyResult = this.restTemplate.exchange(url, HttpMethod.POST,new HttpEntity(reqVO, null),
                    new ParameterizedTypeReference<ApiResult<Long>>() {});
        } catch (Exception e) {
            log.error("申请分片上传文件异常：", e);
            // Failures are reported as an ApiResult.fail with the exception message instead of
            // being thrown.
            return ApiResult.fail("上传文件失败：" + e.getMessage());
        }
        return applyResult.getBody();
    }

    @Override
    public ApiResult<StartFileUploadVO> uploadChunk(@Nullable Resource file, FileChunkSaveVO saveVO) {
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_CHUNK_UPLOAD;
        MultiValueMap<String, Object> requestEntity = new LinkedMultiValueMap<>();
        // The file part is optional, so a call can carry only the uploadId and flags, for example
        // a final call with no file and merge true.
        if (file != null) {
            requestEntity.add("file", file);
        }
        requestEntity.add("uploadId", saveVO.getUploadId());
        // A null merge flag is sent as false; only an explicit Boolean.TRUE sends true.
        requestEntity.add("merge", Boolean.TRUE.equals(saveVO.getMerge()));
        // partNumber is left out of the form entirely when null, rather than sent as an empty
        // field.
        if (saveVO.getPartNumber() != null) {
            requestEntity.add("partNumber", saveVO.getPartNumber());
        }
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "multipart/form-data");
        ResponseEntity<ApiResult<StartFileUploadVO>> uploadResult = null;
        try {
            // Exceptions are caught and turned into a failed ApiResult; a returned body is passed
            // through as-is.
            uploadResult = this.restTemplate.exchange(url, HttpMethod.POST, new HttpEntity(requestEntity, headers),
                    new ParameterizedTypeReference<ApiResult<StartFileUploadVO>>() {});
        } catch (Exception e) {
            log.error("分片上传异常：", e);
            return ApiResult.fail("上传文件失败：" + e.getMessage());
        }
        return uploadResult.getBody();
    }

    /**
     * 根据文件编号删除文件
     *
     * @param fileCode 文件编号
     * @return
     */
    @Override
    public ApiResult<Integer> deleteFile(String fileCode){
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstant.API_PUT_DELETE_FILE);
        String url = stringBuilder.toString();
        // ParserUtil.parse1 receives the assembled URL and fileCode, and its result is the URL
        // that is called.
        url = ParserUtil.parse1(url, fileCode);
        ParameterizedTypeReference<ApiResult<Integer>> typeRef =
                new ParameterizedTypeReference<ApiResult<Integer>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<MultiValueMap<String, String>> requestEntity =
                new HttpEntity(null, headers);
        // Sent as PUT with an empty body; this call is not wrapped in try, so RestTemplate
        // exceptions reach the caller.
        ResponseEntity<ApiResult<Integer>> responseEntity =
                this.restTemplate.exchange(url, HttpMethod.PUT, requestEntity, typeRef);

        // Only an exact 200 passes the body through; another status that reaches this point, such
        // as 201 or 204, yields a bare ApiResult.fail.
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return responseEntity.getBody();
        }

        return ApiResult.fail();
    }


    /**
     * 获取文件列表信息
     *
     * @param fileUploadInfoQueryParam
     * @return
     */
    @Override
    public ApiResult<PagingVO<FileUploadInfoVO>> search
    (FileUploadInfoQueryParam fileUploadInfoQueryParam){
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstant.API_POST_SEARCH);
        String url = stringBuilder.toString();
        ParameterizedTypeReference<ApiResult<PagingVO<FileUploadInfoVO>>> typeRef =
                new ParameterizedTypeReference<ApiResult<PagingVO<FileUploadInfoVO>>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<MultiValueMap<String, String>> requestEntity =
                new HttpEntity(fileUploadInfoQueryParam, headers);
        // The query object is posted as the body; paging and filters are whatever it carries.
        ResponseEntity<ApiResult<PagingVO<FileUploadInfoVO>>> responseEntity =
                this.restTemplate.exchange(url, HttpMethod.POST, requestEntity, typeRef);
        // Same rule as deleteFile: anything other than exactly 200 becomes a bare failure result.
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return responseEntity.getBody();
        }
        return ApiResult.fail();
    }

    /**
     * 根据文件编号查询一条文件信息
     *
     * @param fileCode 文件编号
     * @return
     */
    @Override
    public ApiResult<FileUploadInfoVO> findFileCodeOne(String fileCode){
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstant.API_GET_File_CODE);
        String url = stringBuilder.toString();
        // The file code is placed into the URL by ParserUtil.parse1, not sent as a query parameter
        // or body.
        url = ParserUtil.parse1(url, fileCode);
        ParameterizedTypeReference<ApiResult<FileUploadInfoVO>> typeRef =
                new ParameterizedTypeReference<ApiResult<FileUploadInfoVO>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<MultiValueMap<String, String>> requestEntity =
                new HttpEntity(null, headers);
        // A GET with no body; downloadStreaming calls this up to five times while waiting for the
        // record to appear.
        ResponseEntity<ApiResult<FileUploadInfoVO>> responseEntity =
                this.restTemplate.exchange(url, HttpMethod.GET, requestEntity, typeRef);
        // The status check only covers responses the error handler lets through; with the default
        // handler a 404 or 500 is thrown before this line.
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return responseEntity.getBody();
        }
        return ApiResult.fail();
    }


    /**
     * 判断文件是否存在
     *
     * @param fileCode
     * @return
     */
    @Override
    public ApiResult<Boolean> exsits(String fileCode){
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstant.API_GET_FILE_EXISTS);
        String url = stringBuilder.toString();
        // The single-code check also builds its URL through ParserUtil.parse1 with the file code.
        url = ParserUtil.parse1(url, fileCode);
        ParameterizedTypeReference<ApiResult<Boolean>> typeRef =
                new ParameterizedTypeReference<ApiResult<Boolean>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<MultiValueMap<String, String>> requestEntity =
                new HttpEntity(null, headers);
        ResponseEntity<ApiResult<Boolean>> responseEntity =
                this.restTemplate.exchange(url, HttpMethod.GET, requestEntity, typeRef);
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return responseEntity.getBody();
        }
        // Unlike the other lookups, this failure result carries a fixed message.
        return ApiResult.fail("查询失败");
    }

    /**
     * 批量查询文件是否存在
     *
     * @param fileCodes 文件编号
     * @return
     */
    @Override
    public ApiResult<Boolean> exsits(List<String> fileCodes) {
        final StringBuilder stringBuilder = new StringBuilder(this.serviceUrl)
                .append(FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH)
                .append(FsmApiConstant.DEFAULT_FSM_SERVICE_API)
                .append(FsmApiConstant.API_POST_FILE_EXISTS);
        String url = stringBuilder.toString();
        ParameterizedTypeReference<ApiResult<Boolean>> typeRef =
                new ParameterizedTypeReference<ApiResult<Boolean>>() {
                };
        HttpHeaders headers = new HttpHeaders();
        // The list of codes is posted as the request body; it is not split or checked for empty or
        // duplicate entries here.
        HttpEntity<MultiValueMap<String, String>> requestEntity =
                new HttpEntity(fileCodes, headers);
        ResponseEntity<ApiResult<Boolean>> responseEntity =
                this.restTemplate.exchange(url, HttpMethod.POST, requestEntity, typeRef);
        // No status check and no try block: the body is returned whatever the status, and a thrown
        // exception propagates.
        return responseEntity.getBody();
    }

    /**
     * 下载文件
     *
     * @param fileCode 文件编号
     * @param childFlag 文件块标识
     * @return 文件
     */
    @Override
    public HttpEntity<Resource> download(String fileCode, String childFlag) {
        // childFlag is always sent as a query parameter, as an empty value when null.
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_GET_DOWNLOAD + "?childFlag=" + ObjectUtil.defaultIfNull(childFlag, "");
        ResponseEntity<byte[]> entity = null;
        MediaType mediaType = null;
        // Counts attempts: at most three requests, with a 2-second pause before the second and a
        // 3-second pause before the third.
        int times = 1;
        while (true) {
            try {
                // fileCode and childFlag are URI variables, filled in order into any placeholders
                // of the URL template.
                entity = this.restTemplate.exchange(url, HttpMethod.GET, null, byte[].class, fileCode, childFlag);
            } catch (RestClientException e) {
                log.error("下载文件异常：", e);
            }
            // A missing entity, a non-2xx status or an empty body each count as a failed attempt
            // and lead to a retry while attempts remain.
            if (entity == null || !entity.getStatusCode().is2xxSuccessful() || ArrayUtil.isEmpty(entity.getBody())) {
                if (times < 3) {
                    times ++;
                    try {
                        // The pause grows with the attempt number, since times has just been
                        // incremented.
                        TimeUnit.SECONDS.sleep(times);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    break;
                }
            } else {
                // The content type is kept only from the successful response and falls back to
                // application/octet-stream below if the service sent none.
                mediaType = entity.getHeaders().getContentType();
                break;
            }
        }
        // Null only when every attempt threw or an interrupt ended the retries first; an empty body
        // after all retries maps to 404 instead.
        if (entity == null) {
            return ResponseEntity.badRequest().build();
        }
        if (ArrayUtil.isEmpty(entity.getBody())) {
            return ResponseEntity.notFound().build();
        }
        // The whole file is held in memory as a byte array, so this method suits files that fit in
        // the heap; downloadStreaming avoids that.
        return ResponseEntity.ok()
                .contentType(ObjectUtil.defaultIfNull(mediaType, MediaType.APPLICATION_OCTET_STREAM))
                .body(new ByteArrayResource(entity.getBody()));
    }

    /**
     * 文件流下载文件
     *
     * @param fileCode
     * @return
     */
    @Override
    public HttpEntity<StreamingResponseBody> downloadStreaming(String fileCode, String childFlag) {
        // The metadata lookup runs first, so a file the service does not know yields a 404 before
        // any response body is started.
        FileUploadInfoVO infoVO = this.findFileCodeOne(fileCode).getData();
        int i = 1;
        // Retries the lookup with pauses of 1, 2, 3 and 4 seconds, giving at most five lookups and
        // about ten seconds of waiting before it answers 404.
        while (infoVO == null) {
            if (i >= 5) {
                break;
            }
            try {
                // An interrupt ends the lookup, keeps the thread's interrupt status and answers 404.
                TimeUnit.SECONDS.sleep(i);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            i++;
            infoVO = this.findFileCodeOne(fileCode).getData();
        }
        if (infoVO == null) {
            return ResponseEntity.notFound().build();
        }
        // The original file name is encoded as UTF-8 in the header, so names outside ASCII reach
        // the browser intact.
        ContentDisposition contentDisposition = ContentDisposition
                .builder("attachment")
                .filename(infoVO.getOriginalName(), StandardCharsets.UTF_8)
                .build();
        // The body is written lazily when the container streams the response, after this method
        // has returned and after the 200 headers are fixed. A download failure at that point is
        // thrown, so the container ends the response as an error instead of a short or empty body.
        StreamingResponseBody responseBody = outputStream -> {
            // 写入文件流
            this.writeStream(fileCode, childFlag, outputStream);
            // Closed here once writeStream has finished; if writeStream throws, this line is
            // skipped and the container handles the stream.
            outputStream.close();
        };
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, contentDisposition.toString())
                .body(responseBody);
    }

    /**
     * 文件打包下载
     * @param param 打包参数
     * @return 压缩包
     */
    @Override
    public ResponseEntity<StreamingResponseBody> downloadByPackage(FilePackageParam param) {
        // Packages are built by the service from the posted parameters; this method only relays
        // the zip bytes it returns.
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_PACKAGE_DOWNLOAD;
        // The callback is built once, outside the lambda, and writes param as the POST body
        // through the RestTemplate's converters when the request runs.
        RequestCallback requestCallback = this.restTemplate.httpEntityCallback(param);
        // The file name and its timestamp fallback are fixed when this method runs, not when the
        // bytes are later streamed.
        ContentDisposition contentDisposition = ContentDisposition
                .builder("attachment")
                .filename(CharSequenceUtil.blankToDefault(param.getPackageName(), formatterLong.format(LocalDateTime.now())) + ".zip", StandardCharsets.UTF_8)
                .build();
        StreamingResponseBody responseBody = outputStream -> {
            // Response bytes are copied straight into the client's output stream without buffering
            // in memory. On a non-2xx status nothing is written and an IOException is thrown.
            ResponseExtractor<Boolean> responseExtractor = clientHttpResponse -> {
                if (clientHttpResponse.getStatusCode().is2xxSuccessful()) {
                    StreamUtils.copy(clientHttpResponse.getBody(), outputStream);
                    return true;
                } else {
                    return false;
                }
            };
            // Runs on the thread that writes the response, after this method has returned, so the
            // 200 status and headers are already chosen whatever happens here.
            Boolean result = this.restTemplate.execute(url, HttpMethod.POST, requestCallback, responseExtractor);
            // With the default error handler a non-2xx status is already thrown by execute; with one
            // that lets it through, the extractor's false is thrown here.
            log.info("下载结果：{}，{}", url, result);
            if (!BooleanUtil.isTrue(result)) {
                throw new IOException("打包下载失败：" + url);
            }
        };
        // Declared as application/zip; the bytes are whatever the service sends with a 2xx status.
        return ResponseEntity.ok()
                .contentType(new MediaType("application", "zip"))
                .header(HttpHeaders.CONTENT_DISPOSITION, contentDisposition.toString())
                .body(responseBody);
    }

    /**
     * 申请文件打包下载
     * @param param
     * @return 文件打包id任务id
     */
    @Override
    public ApiResult<Long> applyPackage(FilePackageParam param) {
        // First step of the package sequence; the returned Long is the applyId used by
        // packageResult and downloadPackage.
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_PACKAGE_APPLY;
        ResponseEntity<ApiResult<Long>> applyResult = null;
        try {
            // Errors are caught and reported as a failed ApiResult rather than thrown.
            applyResult = this.restTemplate.exchange(url, HttpMethod.POST,new HttpEntity(param, null),
                    new ParameterizedTypeReference<ApiResult<Long>>() {});
        } catch (Exception e) {
            log.error("申请打包下载异常：", e);
            return ApiResult.fail("打包下载失败：" + e.getMessage());
        }
        return applyResult.getBody();
    }

    /**
     * 文件打包下载结果
     * @param applyId 任务id
     * @return 文件打包结果
     */
    @Override
    public ApiResult<PackageResultVO> packageResult(Long applyId) {
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_PACKAGE_FINISHED + "?applyId=" + applyId;
        ResponseEntity<ApiResult<PackageResultVO>> applyResult = null;
        try {
            // A GET with no request entity; any exception becomes a failed ApiResult with its
            // message.
            applyResult = this.restTemplate.exchange(url, HttpMethod.GET, null,
                    new ParameterizedTypeReference<ApiResult<PackageResultVO>>() {}, applyId);
        } catch (Exception e) {
            log.error("查询打包结果异常：", e);
            return ApiResult.fail("打包下载失败：" + e.getMessage());
        }
        return applyResult.getBody();
    }


    /**
     * 文件打包下载文件
     * @param applyId 任务id
     * @param packageName 文件名称
     * @return 压缩包
     */
    @Override
    public ResponseEntity<StreamingResponseBody> downloadPackage(Long applyId, String packageName) {
        // Same streaming approach as downloadByPackage, but the package is addressed only by
        // applyId through a GET with no body.
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_PACKAGE_APPLY_DOWNLOAD + "?applyId=" + applyId;
        ContentDisposition contentDisposition = ContentDisposition
                .builder("attachment")
                .filename(CharSequenceUtil.blankToDefault(packageName, formatterLong.format(LocalDateTime.now())) + ".zip", StandardCharsets.UTF_8)
                .build();
        StreamingResponseBody responseBody = outputStream -> {
            // The remote body is copied straight into the client stream; a non-2xx status leaves
            // the stream untouched and reports false.
            ResponseExtractor<Boolean> responseExtractor = clientHttpResponse -> {
                if (clientHttpResponse.getStatusCode().is2xxSuccessful()) {
                    StreamUtils.copy(clientHttpResponse.getBody(), outputStream);
                    return true;
                } else {
                    return false;
                }
            };
            // Like downloadByPackage, this runs while the response is being written, so a failure
            // can only abort the response, not change its status.
            Boolean result = this.restTemplate.execute(url, HttpMethod.GET, null, responseExtractor);
            log.info("打包下载结果：{}，{}", url, result);
            // Both false and null count as failure, so either one raises an IOException that ends
            // the response as an error.
            if (!BooleanUtil.isTrue(result)) {
                throw new IOException("打包下载失败：" + url);
            }
        };
        return ResponseEntity.ok()
                .contentType(new MediaType("application", "zip"))
                .header(HttpHeaders.CONTENT_DISPOSITION, contentDisposition.toString())
                .body(responseBody);
    }

    /**
     * Streams one file or chunk into outputStream and tries up to three times, pausing 2 and
     * then 3 seconds. Once copying has begun a failure is thrown and not retried, since the bytes
     * already sent can't be taken back. After the last failed attempt, or an interrupt, it throws
     * an IOException.
     */
    private void writeStream(String fileCode, String childFlag, OutputStream outputStream) throws IOException {
        String url = this.serviceUrl + FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH + FsmApiConstant.DEFAULT_FSM_SERVICE_API
                + FsmApiConstant.API_GET_DOWNLOAD + "?childFlag=" + ObjectUtil.defaultIfNull(childFlag, "");
        // Asks for application/octet-stream but also accepts any type, so a different content type
        // from the service still reaches the extractor.
        RequestCallback requestCallback = request -> request.getHeaders().setAccept(List.of(MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL));
        // An AtomicBoolean is used as a mutable holder because the extractor lambda can only
        // capture effectively final variables; it records whether any bytes may have been written.
        AtomicBoolean copying = new AtomicBoolean();
        ResponseExtractor<Boolean> responseExtractor = clientHttpResponse -> {
            if (clientHttpResponse.getStatusCode().is2xxSuccessful()) {
                copying.set(true);
                StreamUtils.copy(clientHttpResponse.getBody(), outputStream);
                return true;
            } else {
                return false;
            }
        };
        // Starts false so that an attempt that throws before copying leaves a failure value for
        // the check below.
        Boolean result = false;
        int times = 1;
        // 最多尝试 3 次
        while (true) {
            try {
                // fileCode is a URI variable; childFlag is already in the query string built
                // above.
                result = this.restTemplate.execute(url, HttpMethod.GET, requestCallback, responseExtractor, fileCode);
            } catch (Exception e) {
                log.error("下载文件失败:", e);
                // Retrying after copying has started would add a second copy of the file to the
                // same stream, so the exception is rethrown instead.
                if (copying.get()) {
                    throw e;
                }
            }
            // Both false and null count as failure, so a null result also leads to a retry.
            if (BooleanUtil.isTrue(result)) {
                return;
            }
            if (times >= 3) {
                break;
            }
            times++;
            try {
                // times has just been incremented, so the pause is 2 seconds before the second
                // attempt and 3 before the third.
                TimeUnit.SECONDS.sleep(times);
            } catch (InterruptedException e) {
                // The interrupt status is restored and the loop ends, so the IOException below is
                // thrown without waiting further.
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new IOException("下载文件失败：" + fileCode);
    }
}
