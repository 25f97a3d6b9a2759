/*
 * The context lives only as long as main needs it: try-with-resources closes it once both values
 * have been printed.
 */
package com.velsato.tools.example;

import com.velsato.tools.common.config.PathUtils;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;

/**
 * 调用方示例：扫描 com.velsato.tools 的组件，按 application.properties 绑定配置后打印路径配置
 */
@SpringBootConfiguration
@EnableConfigurationProperties
@ComponentScan("com.velsato.tools")
public class ExampleApplication {

    public static void main(String[] args) {
        // WebApplicationType.NONE keeps Spring Boot from starting an embedded web server even when
        // one is on the classpath.
        try (ConfigurableApplicationContext ignored = new SpringApplicationBuilder(ExampleApplication.class)
                .web(WebApplicationType.NONE).run(args)) {
            System.out.println("basePath: " + PathUtils.getBasePath());
            System.out.println("baseUrl: " + PathUtils.getBaseUrl());
        }
    }
}
