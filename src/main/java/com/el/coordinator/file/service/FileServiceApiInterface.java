package com.el.coordinator.file.service;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FilePackageParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.StartFileUploadParam;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileChunkSaveVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.PackageResultVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * 文件管理api接口
 */
public interface FileServiceApiInterface {

    /**
     * 申请文件上传信息
     *
     * @param param 文件信息表单
     * @return 新增文件信息
     */
    ApiResult<CreatFileUploadInfoVO> applyFileUploadInfo(CreatFileUploadInfoParam param);

    /**
     * 直接上传文件（无分块， 无断点续传）
     *
     * @param fileResource 待上传文件
     * @param param        文件信息表单
     * @return 操作信息
     */
    ApiResult<StartFileUploadVO> startFileUploadFile(File fileResource, StartFileUploadParam param);

    /**
     * 直接上传文件及，上传无分块，无断点续传
     *
     * @param fileResource 待上传文件
     * @param param        文件信息表单
     * @return 操作信息
     */
    ApiResult<StartFileUploadVO> startFileUploadResource(Resource fileResource, StartFileUploadParam param);

    /**
     * 申请文件块信息， 申请成功后进行文件块上传
     *
     * @param param 申请表单信息
     * @return 操作id
     */
    ApiResult<Long> applyChunk(@NotNull CreatFileUploadInfoParam param);

    /**
     * 上传文件块，必须先进行申请操作
     *
     * @param fileResource 待上传文件
     * @param vo           文件传输相关信息
     */
    ApiResult<StartFileUploadVO> uploadChunk(@Nullable Resource fileResource, FileChunkSaveVO vo);

    /**
     * 删除文件
     *
     * @param fileCode 删除文件的fileCode
     * @return delete 状态
     */
    ApiResult<Integer> deleteFile(String fileCode);

    /**
     * 通过条件查询文件信息， 分页返回
     *
     * @param param 文件信息表单
     * @return 文件信息
     */
    ApiResult<PagingVO<FileUploadInfoVO>> search(FileUploadInfoQueryParam param);

    /**
     * 通过fileCode查询文件记录
     *
     * @param fileCode 文件标识
     * @return 文件信息
     */
    ApiResult<FileUploadInfoVO> findFileCodeOne(String fileCode);

    /**
     * 文件是否存在
     *
     * @param fileCode 文件Code
     * @return 是否能够找到文件
     */
    ApiResult<Boolean> exsits(String fileCode);

    /**
     * 文件是否存在
     *
     * @param fileCode 文件Code列表
     * @return 是否能够找到文件
     */
    ApiResult<Boolean> exsits(List<String> fileCode);

    /**
     * 下载文件
     *
     * @param fileCode 文件标识
     * @return 文件信息
     */
    HttpEntity<Resource> download(String fileCode, String childFlag);

    /**
     * 下载文件 流模式
     *
     * @param fileCode 文件标识
     * @return 文件信息
     */
    HttpEntity<StreamingResponseBody> downloadStreaming(String fileCode, String childFlag);


    /**
     * 打包下载
     *
     * @param packageParam 需要打包的文件
     * @return 压缩包打包下载
     */
    ResponseEntity<StreamingResponseBody> downloadByPackage(FilePackageParam packageParam);

    /**
     * 申请压缩包下载操作
     *
     * @param packageParam 压缩包需要压缩的文件
     * @return packageId 操作id
     */
    ApiResult<Long> applyPackage(FilePackageParam packageParam);

    /**
     * 查询压缩包打包操作状态，操作成功后 返回文件标识
     *
     * @param packageId 操作id
     * @return PackageResultVO状态
     */
    ApiResult<PackageResultVO> packageResult(@NotNull Long packageId);

    /**
     * 下载压缩文件
     *
     * @param packageId 压缩包标识
     * @return 压缩文件
     */
    ResponseEntity<StreamingResponseBody> downloadPackage(@NotNull Long packageId, String fileName);

}
