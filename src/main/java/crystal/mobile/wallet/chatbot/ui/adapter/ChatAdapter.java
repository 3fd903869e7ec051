/*
 * Holds the chat transcript as a list of Chat rows and shows it in a RecyclerView, picking one of
 * five layouts for each row from the Chat's type code. The add methods append rows. Some of them
 * first drop the last row, so a pending progress placeholder is replaced by the answer or the
 * files, and every add redraws the whole list. Binding works from each Chat's contents: a message
 * fills the text and time views, a suggestion list becomes tappable chips reported through
 * AdapterCallBackListener, and a file opens in an external viewer through FileProvider.
 */
package crystal.mobile.wallet.chatbot.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.robertlevonyan.views.chip.Chip;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.chatbot.beans.Chat;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.utils.dotprogressbar.DotProgressBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes are stored in each Chat and also returned as RecyclerView view types; BOT rows
     * use the list_item_chat_end layout and USER rows use list_item_chat_start.
     */
    private static final int PROGRESS = 0, BOT = 1, USER = 2, SUGGESTIONS = 3, FILE = 4;
    private Context context;
    /**
     * Rows in display order; the remove-then-add methods treat the last element as the placeholder
     * to replace.
     */
    private List<Chat> mDataSet = new ArrayList<>();
    private AdapterCallBackListener callBackListener;

    public ChatAdapter(Context con) {
        this.context = con;
    }

    /**
     * Stores the caller's message with the BOT code, so it is drawn in the end-aligned layout;
     * null or empty text adds nothing but still triggers a redraw.
     */
    public void addMyChat(String message) {
        if (!StringUtil.isNullOrEmpty(message))
            mDataSet.add(new Chat(message, BOT));
        notifyDataSetChanged();
    }

    /**
     * An empty response appends a PROGRESS placeholder; a non-empty one removes the last row
     * first, so it expects the placeholder added by an earlier empty call. On an empty list
     * remove(-1) throws IndexOutOfBoundsException, and a null response throws on isEmpty().
     * Example: addBotMsg("") then addBotMsg("Hi") leaves one USER row, "Hi".
     */
    public void addBotMsg(String responce) {
        if (responce.isEmpty()) {
            mDataSet.add(new Chat(responce, PROGRESS));
        } else {
            mDataSet.remove(mDataSet.size() - 1);
            mDataSet.add(new Chat(responce, USER));
        }
        notifyDataSetChanged();
    }

    /**
     * Works like addBotMsg but appends without removing, so a non-empty text after an empty one
     * leaves the placeholder in place above it.
     */
    public void addMsg(String responce) {
        if (responce.isEmpty()) {
            mDataSet.add(new Chat(responce, PROGRESS));
        } else {
            mDataSet.add(new Chat(responce, USER));
        }
        notifyDataSetChanged();
    }

    /**
     * An empty suggestion list adds no row but still redraws.
     */
    public void addSuggestionMsg(List<String> suggestions) {
        if (suggestions.size() > 0)
            mDataSet.add(new Chat(suggestions, SUGGESTIONS));
        notifyDataSetChanged();
    }

    /**
     * Replaces the last row with the file row, so at least one row must already exist.
     */
    public void addFileMsg(File file) {
        mDataSet.remove(mDataSet.size() - 1);
        mDataSet.add(new Chat(file, FILE));
        notifyDataSetChanged();
    }

    /**
     * Replaces the last row with one FILE row per file, in list order; an empty file list only
     * removes the last row.
     */
    public void addFileMsg(List<File> file) {
        mDataSet.remove(mDataSet.size() - 1);
        for (File f : file)
            mDataSet.add(new Chat(f, FILE));
        notifyDataSetChanged();
    }

    /**
     * Any view type other than BOT, USER, SUGGESTIONS or FILE gets the progress layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == BOT) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_end, parent, false);
            return new ChatAdapter.ViewHolder(v);
        } else if (viewType == USER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_start, parent, false);
            return new ChatAdapter.ViewHolder(v);
        } else if (viewType == SUGGESTIONS) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_suggestions, parent, false);
            return new ChatAdapter.SuggestionsViewHolder(v);
        } else if (viewType == FILE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_file, parent, false);
            return new ChatAdapter.FileViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_progress, parent, false);
            return new ChatAdapter.ProgressViewHolder(v);
        }
    }

    /**
     * Maps the stored type to a view type; any unrecognized code falls back to PROGRESS.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDataSet.get(position).getType() == BOT) {
            return BOT;
        } else if (mDataSet.get(position).getType() == USER) {
            return USER;
        } else if (mDataSet.get(position).getType() == SUGGESTIONS) {
            return SUGGESTIONS;
        } else if (mDataSet.get(position).getType() == FILE) {
            return FILE;
        }
        return PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The three blocks below test the Chat's content rather than the view type, so each cast
        // holds only while the content matches the type; for example, a Chat with a message must
        // carry the BOT or USER code to be bound as a ViewHolder.
        Chat chat = mDataSet.get(position);
        if (chat.getMessage() != null && !chat.getMessage().isEmpty()) {
            ViewHolder h = (ViewHolder) holder;
            h.mMsgView.setText(chat.getMessage());
            // The shown time is the time the message arrived. "hh" is a 12-hour clock with no AM/PM
            // marker.
            DateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
            h.mTimeView.setText(sdf.format(chat.getTime()));
        }

        if (chat.getSuggestionsList() != null && chat.getSuggestionsList().size() > 0) {
            SuggestionsViewHolder h = (SuggestionsViewHolder) holder;
            // Holders are recycled, so chips from an earlier row are cleared before this row's
            // suggestions are added.
            h.chipGroup.removeAllViews();

            for (String suggest : chat.getSuggestionsList()) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so layout_ attributes on the chip_view root are ignored
                // when ChipGroup adds it.
                View view = inflater.inflate(R.layout.chip_view, null);
                Chip c = view.findViewById(R.id.chip);
                c.setText(suggest);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener must be set through setCallBackListner before any chip is
                        // tapped, or this call throws NullPointerException; the chip's text is
                        // passed as the query.
                        callBackListener.onRowClick(((Chip) view).getText().toString());
                    }
                });
                h.chipGroup.addView(view);
            }

        }
        if (chat.getFile() != null) {
            FileViewHolder h = (FileViewHolder) holder;
            h.fileName.setText(chat.getFile().getName());
            // The listener captures this position's Chat and is set again on every bind, so a
            // recycled holder opens its new file.
            h.fileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    File f = chat.getFile();
                    try {
                        // The authority must match a FileProvider declared as the package name
                        // plus ".fileprovider"; getUriForFile throws IllegalArgumentException when
                        // the file lies outside the provider's configured paths.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The provider supplies the MIME type, derived from the file name's
                        // extension.
                        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
                        // setFlags replaces all flags, so it must run before addFlags or the read
                        // grant would be lost.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Lets the chosen viewer read the content URI through the grant instead of
                        // needing storage access.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(Intent.createChooser(intent, "Select Viewer"));

                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can handle the view intent.
                        Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Shared by BOT and USER rows, so both layouts must contain tvMessage and tvTime.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mMsgView, mTimeView;

        ViewHolder(View itemView) {
            super(itemView);
            mMsgView = itemView.findViewById(R.id.tvMessage);
            mTimeView = itemView.findViewById(R.id.tvTime);
        }
    }

    /**
     * onBindViewHolder sets nothing on this holder, so the progress row shows as inflated.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        DotProgressBar dotProgressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tvMessage);
            dotProgressBar = itemView.findViewById(R.id.dot_progress_bar);
        }
    }

    /**
     * Its ChipGroup is emptied and refilled on each bind.
     */
    class SuggestionsViewHolder extends RecyclerView.ViewHolder {
        ChipGroup chipGroup;

        SuggestionsViewHolder(View itemView) {
            super(itemView);
            chipGroup = itemView.findViewById(R.id.chipGroup);
        }
    }

    /**
     * fileView is the click target that opens the file, and fileName shows the file's name.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout fileView;
        TextView fileName;

        public FileViewHolder(View itemView) {
            super(itemView);
            fileView = itemView.findViewById(R.id.fileView);
            fileName = itemView.findViewById(R.id.fileName);
        }
    }

    /**
     * Replaces any earlier listener; chip clicks read the field at click time, not at bind time.
     */
    public void setCallBackListner(AdapterCallBackListener callBackListner) {
        this.callBackListener = callBackListner;
    }

    /**
     * Receives the text of a tapped suggestion chip.
     */
    public interface AdapterCallBackListener {
        void onRowClick(String query);
    }
}
