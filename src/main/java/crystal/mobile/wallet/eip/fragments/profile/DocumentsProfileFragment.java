/*
 * Lists the documents attached to an associate profile and opens a chosen one after downloading
 * it. onCreateView takes the list from the profile passed to create and returns a no-records
 * layout instead when the list is null or empty. onResume, after the permission check, attaches a
 * MagazineAdapter over that list and registers the fragment as click listener. A click asks
 * EIPApiDataService to download the file for the associate's code and shows a progress dialog
 * while the request is pending. On success it starts an activity chosen by FileTypeHelper; on
 * failure it shows a dialog.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.Document;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

public class DocumentsProfileFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "DocumentsProfileFragment";

    private static final String PROFILE = "AssociateProfile";
    private ApiProfile mProfile= null;

    private ProgressDialog dialog;
    /**
     * Set by either callback and read right after DownloadDocument returns, so no progress dialog
     * appears when the callback already ran during the call.
     */
    private boolean requestCompleted = false;
    /**
     * Document whose download is awaited, or null; it blocks repeat clicks on that document and
     * lets callbacks for any other document be dropped.
     */
    Document lastMagazine = null;
    EIPApiDataService service;

    MagazineAdapter mAdapter;
    /**
     * The list the adapter reads, taken from the profile in onCreateView.
     */
    List<Document> mMagazinesList;

    ListView mListView;

    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
        service = new EIPApiDataService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.eip_list_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.card_list);
        mMagazinesList =  mProfile.getDocuments().getDocumentsList();
        // An empty list is treated like a missing one, so the no-records layout is returned
        // instead of the list.
        if (mMagazinesList != null && mMagazinesList.size() > 0 ) {
            return view;
        }
        else {
            view = inflater.inflate(R.layout.no_records_found, container, false);
            return view;
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            // A new adapter is created on every resume, replacing the previous one.
            mAdapter = new MagazineAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }
    public static DocumentsProfileFragment create(ApiProfile profile) {
        DocumentsProfileFragment fragment = new DocumentsProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Adapter over mMagazinesList that shows each document's file name in an eip_list_item row.
     */
    public class MagazineAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MagazineAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMagazinesList == null ? 0 : mMagazinesList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMagazinesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list view supplies one; otherwise it inflates a new
            // row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.eip_list_item,
                        parent, false);
            }

            Document item = (Document) getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.item_name);
            name.setText(item.getDocumentFile());

            // Alternating shading: positions 0, 2 and 4 use even_list_color, and 1, 3 and 5 use
            // odd_list_color. The color is set every time because a recycled row may carry the
            // other one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Document requestDocument = (Document) mAdapter.getItem(position);
        // Clicking the document already being downloaded does nothing; a different document
        // replaces it as the awaited one.
        if(lastMagazine == requestDocument)
            return;
        lastMagazine = requestDocument;

        final Context context = getActivity();
        requestCompleted = false;
        boolean result =  service.DownloadDocument(mProfile.getCompanyInfo().getAssociateCode(), requestDocument.getDocumentFile(), new RequestListener<File>() {
            @Override
            public void onSuccess(String message, File data) {
                // A later click on another document changes lastMagazine, so this older result is
                // ignored.
                if(lastMagazine != requestDocument)
                    return;

                if(context == null)
                    return;

                if(dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;

                try {
                    // If no installed app handles the intent for the file, a toast is shown
                    // instead.
                    context.startActivity(FileTypeHelper.getIntentForFile(context, data));
                } catch (ActivityNotFoundException e) {
                    Util.showToast(context, context.getString(R.string.no_app_for_magazine), Toast.LENGTH_LONG);
                }
                requestCompleted = true;
                // Clearing lastMagazine lets the same document be opened again.
                lastMagazine = null;
            }

            @Override
            public void onError(String message, int errorCode) {
                if(lastMagazine != requestDocument)
                    return;

                if(context == null)
                    return;

                if(dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                String s = message;
                // A 404 response is shown as the file_missing text; any other error shows the
                // service's message.
                if(errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    s = context.getString(R.string.file_missing);
                }
                DialogHelper.showDialog(context, null, s);
                lastMagazine = null;
                requestCompleted = true;
            }
        });

        // Shows a cancelable, indeterminate progress dialog titled with the file name, only when
        // the request was started and has not already finished.
        if (result && !requestCompleted && context != null ) {
            dialog = ProgressDialog.show(context, requestDocument.getDocumentFile(), getString(R.string.downloading),true, true);
        }
    }
}
