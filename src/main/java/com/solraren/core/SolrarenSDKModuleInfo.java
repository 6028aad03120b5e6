package com.solraren.core;

/**
 * Names the part of the SDK that logs an SDK event: the module ("sdk") and its function ("login",
 * "purchase", ...).
 */
public class SolrarenSDKModuleInfo {
    private final String moduleName;
    private final String functionName;

    public SolrarenSDKModuleInfo(String moduleName, String functionName) {
        this.moduleName = moduleName;
        this.functionName = functionName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
