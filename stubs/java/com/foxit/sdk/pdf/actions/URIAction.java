// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.actions.URIAction: an action of type URI,
// read for its address.
package com.foxit.sdk.pdf.actions;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

public class URIAction extends Action {
    public URIAction(Action action) {
        super(action.getDocument(), action.action);
    }

    public String getUri() {
        return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : "";
    }
}
