package crystal.mobile.wallet.olms.upload;

import crystal.mobile.wallet.core.beans.Attachment;

/**
 * Interface to update the upload field with attachment data
 */
public interface UploadFileNameListener {
    /**
     * Called with the uploaded and saved attachment
     * @param attachment {@code Attachment} linked with uploaded document
     */
    void UploadedFile(Attachment attachment);
}
