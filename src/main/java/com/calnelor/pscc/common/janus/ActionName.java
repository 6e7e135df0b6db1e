/*
 * Contract for an action identifier that exposes a key and a name.
 */
package com.calnelor.pscc.common.janus;

/**
 * 功能描述 图灵系统接口相关配置
 *
 */
public interface ActionName {
    
    String getKey();
    
    String getName();
}
