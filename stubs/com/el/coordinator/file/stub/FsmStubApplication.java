/*
 * 远程文件服务的替身（stand-in），不是真实服务：仅供本库的测试与示例在本机运行。
 * Stand-in for the remote file service, for this library's tests and example only.
 */
package com.el.coordinator.file.stub;

import com.el.coordinator.file.api.FsmApiConstant;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 文件服务替身的启动类，默认监听 7877 端口，上下文路径 /coordinator/el-fsm-service
 */
@SpringBootApplication
public class FsmStubApplication {

    public static void main(String[] args) {
        start(args);
    }

    /**
     * 启动替身，参数如 --server.port=0 可覆盖默认端口
     */
    public static ConfigurableApplicationContext start(String... args) {
        SpringApplication application = new SpringApplication(FsmStubApplication.class);
        application.setDefaultProperties(Map.of(
                "server.port", FsmApiConstant.DEFAULT_FSM_SERVER_PORT,
                "server.servlet.context-path", FsmApiConstant.DEFAULT_FSM_CONTEXT_PATH));
        return application.run(args);
    }
}
