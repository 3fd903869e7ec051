/*
 * Host callbacks an upload field uses to download a saved file or to start an upload.
 */
package crystal.mobile.wallet.olms.upload;

public interface UploadActionListener {
    void downloadFile(String saveName);

    void uploadFile(UploadFileNameListener uploadFileNameListener);
}
