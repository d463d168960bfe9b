// Stand-in for the Foxit PDF SDK's com.foxit.uiextensions.Module: a feature module of the UI
// extensions, which can be unloaded. The stand-in loads none.
package com.foxit.uiextensions;

/**
 * Only unloadModule is declared; Foxit's Module also declares getName and loadModule.
 */
public interface Module {
    boolean unloadModule();
}
