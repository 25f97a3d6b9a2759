/*
 * Copies the injected TranslateToolConfig bean into a static field once Spring finishes injection,
 * so that static code such as TranslateTools can read it.
 */
package com.velsato.tools.common.translation;

import com.velsato.tools.common.config.TranslateToolConfig;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: translateToolConfig 加载
 */
@Component
public class TranslateToolConfigStatic {
    @Autowired
    private TranslateToolConfig translateToolConfig;

    public static TranslateToolConfig config;

    @PostConstruct
    void init(){
        config = this.translateToolConfig;
    }
}
