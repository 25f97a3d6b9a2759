/*
 * Checks that the configuration classes bind from properties when a caller scans
 * com.velsato.tools, and that PathUtils adds trailing separators to directory paths. The first
 * test starts a non-web Spring context with inline properties. The second calls the path helpers
 * directly, with no context.
 */
package com.velsato.tools.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

class SettingsTest {

    /** 与 example 模块相同的调用方式：扫描 com.velsato.tools 并绑定配置 */
    @Configuration
    @ComponentScan("com.velsato.tools")
    @EnableConfigurationProperties
    static class CallerApp {
    }

    @Test
    void springBindsLogSwitchAndPaths() {
        // NONE keeps a web server from starting, and try-with-resources closes the context when
        // the test ends.
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(CallerApp.class)
                .web(WebApplicationType.NONE)
                .properties("log.switch.off-on=true", "path.base-path=/data/files", "path.base-url=http://127.0.0.1/files")
                .run()) {
            assertTrue(ctx.getBean(LogSwitchConfig.class).isOffOn());
            // These static calls return the values given to the context, so they depend on the
            // context having been started first.
            assertEquals("/data/files", PathUtils.getBasePath());
            assertEquals("http://127.0.0.1/files", PathUtils.getBaseUrl());
        }
    }

    @Test
    void pathsGetOneTrailingSeparator() {
        // specifyDirPath appends File.separator only when the path has no trailing slash; empty
        // and null inputs come back unchanged.
        assertEquals("/a/b" + File.separator, PathUtils.specifyDirPath("/a/b"));
        assertEquals("/a/b/", PathUtils.specifyDirPath("/a/b/"));
        assertEquals("", PathUtils.specifyDirPath(""));
        assertNull(PathUtils.specifyDirPath(null));
        // formatPath adds a forward slash when no separator ends the path, keeps an existing
        // backslash, leaves "" as it is and turns null into "".
        assertEquals("a/b/", PathUtils.formatPath("a/b"));
        assertEquals("a\\b\\", PathUtils.formatPath("a\\b\\"));
        assertEquals("a/", PathUtils.formatPath("a/"));
        assertEquals("", PathUtils.formatPath(""));
        assertEquals("", PathUtils.formatPath(null));
    }
}
