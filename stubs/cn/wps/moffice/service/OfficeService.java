// Stand-in for WPS Office's AIDL service interface cn.wps.moffice.service.OfficeService (the WPS app
// binds it; nothing here implements it): the member the app calls to open a document through it.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.RemoteException;

public interface OfficeService {
    Documents getDocuments() throws RemoteException;

    interface Documents {
        /** The intent that opens the document at path (with its password) in WPS. */
        Intent getDocumentIntent(String path, String password, Intent intent) throws RemoteException;
    }
}
