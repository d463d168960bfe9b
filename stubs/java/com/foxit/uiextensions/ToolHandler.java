// Stand-in for the Foxit PDF SDK's com.foxit.uiextensions.ToolHandler: an editing tool of the UI
// extensions. The stand-in registers none, so it has no tool type names.
package com.foxit.uiextensions;

/**
 * Declares nothing, unlike Foxit's ToolHandler, which declares getType among others.
 */
public interface ToolHandler {
}
