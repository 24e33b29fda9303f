/*
 * Command-line walk-through of the client. Each file named after the zip path is applied for and
 * uploaded in two steps. The returned codes are then searched back, and every found file is
 * streamed into one zip written to the given path. An optional first argument starting with http
 * replaces the default service URL. Bad usage exits with 2, and any failed ApiResult exits with 1
 * through check.
 */
package com.el.coordinator.file.example;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.file.api.FsmApiConstant;
import com.el.coordinator.file.api.FsmApiRequest;
import com.el.coordinator.file.enums.FsmUploadAttributeEnum;
import com.el.coordinator.file.enums.FsmUploadTypeEnum;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FilePackageParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.PackageEntryParam;
import com.el.coordinator.file.parameter.StartFileUploadParam;
import com.el.coordinator.file.service.FileServiceApiInterface;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.web.client.RestTemplate;

/**
 * 示例：上传命令行给出的文件，按文件编号查回，再打包下载为一个压缩包
 * <p>
 * 参数：[serviceUrl] 压缩包路径 文件...（serviceUrl 缺省为 FsmApiConstant.DEFAULT_FSM_SERVER_URI）
 */
public class FsmApiExample {

    public static void main(String[] args) throws IOException {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        // Any first argument starting with http is taken as the URL; args out.zip a.txt keep the
        // default and leave rest as [out.zip, a.txt].
        String serviceUrl = !rest.isEmpty() && rest.get(0).startsWith("http") ? rest.remove(0) : FsmApiConstant.DEFAULT_FSM_SERVER_URI;
        // After the optional URL, the zip path and at least one file are required.
        if (rest.size() < 2) {
            System.err.println("usage: FsmApiExample [serviceUrl] <zip> <file>...");
            System.exit(2);
        }
        FileServiceApiInterface api = new FsmApiRequest(serviceUrl, new RestTemplate());

        List<String> fileCodes = new ArrayList<>();
        // Index 0 is the zip path, so the files start at index 1.
        for (String name : rest.subList(1, rest.size())) {
            File file = new File(name);
            CreatFileUploadInfoParam<Void> param = new CreatFileUploadInfoParam<>();
            param.setTenant("example");
            param.setProject("example");
            param.setBusiness("example");
            param.setUploaderCode("example");
            param.setAttribute(FsmUploadAttributeEnum.STATIC);
            param.setType(FsmUploadTypeEnum.FILE);
            // Only the bare name is sent as the original name, so any directories in the argument
            // are dropped.
            param.setOriginalFilename(file.getName());
            CreatFileUploadInfoVO applied = check(api.applyFileUploadInfo(param)).getData();
            StartFileUploadParam upload = new StartFileUploadParam();
            upload.setFileCode(applied.getFileCode());
            upload.setFileToKen(applied.getFileToKen());
            String fileCode = check(api.startFileUploadFile(file, upload)).getData().getFileCode();
            System.out.println("uploaded " + name + ": " + fileCode);
            fileCodes.add(fileCode);
        }

        FileUploadInfoQueryParam<Void> query = new FileUploadInfoQueryParam<>();
        // Searching by exactly the uploaded codes, with the page size set to their count, keeps
        // them all on one page.
        query.setFileCode(fileCodes);
        query.setSize(fileCodes.size());
        FilePackageParam packageParam = new FilePackageParam();
        // The list is created here because entries are added through getFileList() below.
        packageParam.setFileList(new ArrayList<>());
        for (FileUploadInfoVO found : check(api.search(query)).getData().getRecords()) {
            System.out.println("found " + found.getFileCode() + ": " + found.getOriginalName());
            PackageEntryParam entry = new PackageEntryParam();
            // With only the code set, the package test shows that an entry goes to the zip root
            // under its original name.
            entry.setFileCode(found.getFileCode());
            packageParam.getFileList().add(entry);
        }

        // try-with-resources closes the output file even if writeTo throws.
        try (OutputStream out = Files.newOutputStream(Path.of(rest.get(0)))) {
            api.downloadByPackage(packageParam).getBody().writeTo(out);
        }
        System.out.println("wrote " + rest.get(0));
    }

    /**
     * Ends the JVM with exit code 1 on a failed result, so callers can read getData() right after
     * check.
     */
    private static <T> ApiResult<T> check(ApiResult<T> result) {
        if (!result.isSuccess()) {
            System.err.println("failed: " + result.getMsg());
            System.exit(1);
        }
        return result;
    }
}
