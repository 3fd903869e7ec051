/*
 * Shows a list of attached files whose last row is a synthetic add-upload entry, and passes taps
 * to the host through UploadActionListener. mAttachedFiles is the one list shared by the field,
 * the adapter and the callbacks. Each path that rebuilds it (the constructor, fillData and
 * clearData) appends the add entry last, and uploads are inserted just before that entry. Tapping
 * the add row asks the host to upload and waits for its UploadFileNameListener callback; tapping a
 * file asks the host to download it. getFieldValue returns only the real files.
 */
package crystal.mobile.wallet.olms.upload.field;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.olms.upload.UploadActionListener;
import crystal.mobile.wallet.olms.upload.UploadFileNameListener;

import java.util.ArrayList;
import java.util.List;

public class UploadField extends CaptionField {
    ListView filesListView;
    public static final String TAG = "UploadField";
    UploadActionListener mUploadActionListener;
    /**
     * Attachments in display order; the final element is the placeholder built by addInit or
     * fillData, not a real file.
     */
    List<Attachment> mAttachedFiles;
    /**
     * Created in getInputField, so clearData and fillData expect the view to have been built
     * before they notify it.
     */
    UploadAdapter adapter;
    public UploadField(Context context, UploadActionListener uploadActionListener) {
        super(context);
        mUploadActionListener = uploadActionListener;
        mAttachedFiles = new ArrayList<>();
        // Runs here, after the list exists, because IField's constructor calls init() before this
        // constructor body assigns mAttachedFiles.
        addInit();
    }

    @Override
    public View getInputField(LayoutInflater inflater) {
        // Uses the InputFieldView that CaptionField.getView set just before calling this method;
        // the container gets a fixed height of 144 dp through dpToPx.
        InputFieldView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(144)));
        View uploadListView = inflater.inflate(R.layout.upload_list, null);
        filesListView = uploadListView.findViewById(R.id.files_list_field);
        // Lets the list scroll inside a scrolling parent; this call exists only from Lollipop
        // onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            filesListView.setNestedScrollingEnabled(true);
        }
        adapter = new UploadAdapter(inflater);
        filesListView.setAdapter(adapter);
        filesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The last item is the "add upload" entry
                if (position == mAttachedFiles.size() -1 ) {
                    mUploadActionListener.uploadFile(new UploadFileNameListener() {
                        @Override
                        public void UploadedFile(Attachment attachment) {
                            // Inserts before the add entry so that entry stays last: for [A, add]
                            // the size is 2 and pos is 1, so the list becomes [A, new, add]. If
                            // the list is empty, pos is -1 and the upload is dropped.
                            int pos = mAttachedFiles.size() - 1;
                            if (pos >= 0) {
                                // Only the file name and save name are carried over, into a fresh
                                // Attachment.
                                Attachment uploadedFile = new Attachment();
                                uploadedFile.setFileName(attachment.getFileName());
                                uploadedFile.setSaveName(attachment.getSaveName());
                                mAttachedFiles.add(pos, uploadedFile);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // Any other row is a real file, requested by its save name.
                    mUploadActionListener.downloadFile(mAttachedFiles.get(position).getSaveName());
                }
            }
        });
        return uploadListView;
    }

    /**
     * Appends the placeholder row, using the add-upload label string as both its file name and its
     * save name.
     */
    private void addInit(){
        Attachment addUploadBtn = new Attachment();
        addUploadBtn.setFileName(context.getResources().getString(R.string.add_upload_label));
        addUploadBtn.setSaveName(context.getResources().getString(R.string.add_upload_label));
        mAttachedFiles.add(addUploadBtn);
    }

    /**
     * Returns the files without the trailing placeholder, so three entries give subList(0, 2).
     * That sublist is a view backed by mAttachedFiles. A list holding only the placeholder gives a
     * new empty list.
     */
    public List<Attachment> getFieldValue() {
        if(mAttachedFiles.size() > 1){
            return mAttachedFiles.subList(0, mAttachedFiles.size()-1);
        }else{
            return new ArrayList<>();
        }
    }


    /**
     * Replaces the list with the given attachments plus a new placeholder, storing the given
     * objects as they are. A null or empty argument leaves the current list untouched, and any
     * exception is logged instead of thrown.
     */
    public void fillData(List<Attachment> attachmentArrayList) {
        try {
            if(attachmentArrayList != null && attachmentArrayList.size() != 0){
                mAttachedFiles.clear();
                for(Attachment attachment : attachmentArrayList){
                    mAttachedFiles.add(attachment);
                }
                Attachment addUploadBtn = new Attachment();
                addUploadBtn.setFileName(context.getResources().getString(R.string.add_upload_label));
                addUploadBtn.setSaveName(context.getResources().getString(R.string.add_upload_label));
                mAttachedFiles.add(addUploadBtn);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            CrystalLog.e(TAG, e.getMessage());
        }
    }


    /**
     * Resets the list to the placeholder alone.
     */
    public void clearData(){
        mAttachedFiles.clear();
        addInit();
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onEdit() {
        return;
    }

    /**
     * Returning null means no error, so this field never reports one.
     */
    @Override
    public String validate() {
        return null;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical density dpi over 160. Example: densityDpi 320 gives 144 dp → 288 px.
        int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public class UploadAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public UploadAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return mAttachedFiles.size();
        }

        @Override
        public Attachment getItem(int position) {
            return mAttachedFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View listItemView = convertView;
            if (listItemView == null) {
                // Inflates against the parent without attaching it, and reuses convertView when
                // the list offers one.
                listItemView = inflater.inflate(R.layout.upload_list_item, parent,false);
            }
            final Attachment attachments = getItem(position);
            TextView fileNameLabel = listItemView.findViewById(R.id.filename_or_upload);
            fileNameLabel.setText(attachments.getFileName());
            ImageView icon_image = listItemView.findViewById(R.id.icon_image);
            ImageView icon_delete = listItemView.findViewById(R.id.icon_delete);
            // Only real files (every row but the last) show a delete icon.
            if (position != mAttachedFiles.size() - 1) {
                icon_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_offer));
                icon_delete.setVisibility(View.VISIBLE);

                icon_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at the position captured when this row was bound;
                        // notifyDataSetChanged makes the list rebind its visible rows, which gives
                        // each listener its current position.
                        mAttachedFiles.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                icon_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_offer));
                icon_delete.setVisibility(View.GONE);
            }
            return listItemView;
        }
    }
}
