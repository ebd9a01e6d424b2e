/*
 * Lets the user walk a tree of library folders loaded through DBHandler and pick one as the
 * destination of a move. Double-tapping a row opens that folder, and the back button climbs one
 * level using each folder's virtual parent ID, where -1 marks the library root. A single tap marks
 * a row as the selection. The click handler, the gesture listener and the adapter all share
 * parentFolderItem, selectedFolderItem and selectedPosition, and each level change clears the
 * selection. The move button passes the selected folder to FolderListItemSelected and dismisses,
 * while the new-folder button creates a child of the current level and appends it to the shown
 * list.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.interfaces.FolderListItemSelected;
import com.obroria.playerxtreme.presentation.interfaces.LibraryFolderAdded;

import java.util.List;

/**
 * DialogFragment for browsing library folders and choosing the one to move items into.
 *
 * @see DialogFragment
 */
public class MoveItemsDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Set in onAttach and used to build each row's gesture detector.
     */
    Context context = null;

    ImageView btnBack;
    ImageView btnMove;
    ImageView btnCancel;
    ImageView btnNewFolder;

    TextView folderName;
    /**
     * Folder marked by a single tap. Null means nothing is chosen, and the move button then does
     * nothing.
     */
    LibraryFolder selectedFolderItem = null;
    /**
     * Folder whose children are listed. Null means the library root is shown.
     */
    LibraryFolder parentFolderItem = null;
    /**
     * Views
     */
    private RelativeLayout folderListContainer = null;

    private ListView lvFoldersList = null;

    /** Misc */
    private List<LibraryFolder> foldersList = null;
    private FoldersListAdapter foldersListAdapter = null;

    private FolderListItemSelected listCallBack = null;

    /**
     * Adapter position of the marked row, or -1 for none. getView highlights only this row.
     */
    private int selectedPosition = -1;

    /**
     * The list and callback are held only in fields; no arguments Bundle is set.
     */
    public static MoveItemsDialog newInstance(List<LibraryFolder> foldersList, FolderListItemSelected listCallBack) {
        MoveItemsDialog foldersListDialog = new MoveItemsDialog();
        foldersListDialog.foldersList = foldersList;
        foldersListDialog.listCallBack = listCallBack;
        return foldersListDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listCallBack != null) {
            // Fires on every dismissal, including right after a move is chosen.
            listCallBack.onFolderListClosed();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_available_folders_list, container, false);


        folderListContainer = rootView.findViewById(R.id.rlt_folders_container);
        lvFoldersList = rootView.findViewById(R.id.lv_folders);
        folderName=rootView.findViewById(R.id.dialog_title);

        btnMove=rootView.findViewById(R.id.btn_move);
        btnMove.setOnClickListener(this);

        btnCancel=rootView.findViewById(R.id.btn_close);
        btnCancel.setOnClickListener(this);

        btnNewFolder=rootView.findViewById(R.id.btn_new_folder);
        btnNewFolder.setOnClickListener(this);

        btnBack=rootView.findViewById(R.id.btn_back_dialog);
        btnBack.setOnClickListener(this);


        // The adapter starts on the list from newInstance; setFoldersList later swaps in each
        // level's children.
        foldersListAdapter = new FoldersListAdapter(getActivity(), R.layout.layout_folders_list_item, foldersList);
        lvFoldersList.setAdapter(foldersListAdapter);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A full-screen Holo theme over a black background at alpha 200 of 255, about 78% opaque,
        // dims the screen behind the folder list. A touch outside cancels the dialog.
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(200);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back_dialog:

                // Going up a level clears the selection, because the marked row belongs to the
                // list being replaced.
                selectedFolderItem=null;
                selectedPosition=-1;

                // With no parent the root is already shown, so back only clears the selection.
                if (parentFolderItem != null ) {


                    // A parent whose own parent ID is -1 sits at the root, so going up shows the
                    // root list. For example, from top-level folder A, back lists all folders with
                    // parent -1, hides the back button and clears parentFolderItem.
                    if (parentFolderItem.getVirtualParentID() == -1) {

                        folderName.setText("Library");
                        List<LibraryFolder> libraryParentFolders = DBHandler.getInstance().getAllContainedVirtualFolders(-1);
                        setFoldersList(libraryParentFolders);
                        btnBack.setVisibility(View.INVISIBLE);
                        // Back at the library root, so no folder is the current parent
                        parentFolderItem = null;
                    }
                   else {
                        // Otherwise the grandparent becomes the new parent and its children are
                        // listed. For example, from B inside A, B's parent ID leads to A, and A's
                        // children are shown under A's title.
                        parentFolderItem = DBHandler.getInstance().getVirtualParent(parentFolderItem.getVirtualParentID());

                        List<LibraryFolder> libraryParentFolders = DBHandler.getInstance().getAllContainedVirtualFolders(parentFolderItem.getId());
                        setFoldersList(libraryParentFolders);
                        folderName.setText(parentFolderItem.getTitle());
                    }
                }

                break;
            case R.id.btn_close:
                getDialog().dismiss();
                break;
            case R.id.btn_move:
                // With no folder marked, the move is ignored and the dialog stays open.
                if (selectedFolderItem == null)
                    return;

                // The selection is reported before dismissing, so onFolderListItemSelected runs
                // ahead of onFolderListClosed.
                listCallBack.onFolderListItemSelected(selectedFolderItem);
                getDialog().dismiss();
                break;

            case R.id.btn_new_folder:

                AddFolderDialog dialog= AddFolderDialog.getInstance(null, new LibraryFolderAdded() {
                    @Override
                    public void onFolderAdded(Item folder) {

                        // The new folder is attached to the level being shown: parent -1 at the
                        // root, otherwise the current parent's ID.
                        if(parentFolderItem==null)
                         folder.setVirtualParentID(-1);

                        else
                        folder.setVirtualParentID(parentFolderItem.getId());

                        // The folder is saved, then appended to the adapter's current list. The
                        // cast needs the Item passed to onFolderAdded to be a LibraryFolder.
                        folder.save();
                        foldersListAdapter.getFolderList().add((LibraryFolder) folder);
                        notifyAdapter();

                    }
                });

                // This cast requires the host activity to be a FileManagerActivity, whose support
                // fragment manager shows the add dialog.
                dialog.show(((FileManagerActivity)getActivity()).getSupportFragmentManager(),"AddFolderDialog");
                break;

        }
    }

    public void notifyAdapter() {
        if (this.foldersListAdapter != null)
            this.foldersListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's list reference and redraws. Selection state is not touched here, so
     * both callers clear it first.
     */
    public void setFoldersList(List<LibraryFolder> foldersList) {
        this.foldersListAdapter.setFolderList(foldersList);
        notifyAdapter();
    }

    private class FoldersListAdapter extends ArrayAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<LibraryFolder> folderList = null;

        public FoldersListAdapter(Context context, int resource, List<LibraryFolder> folders) {
            super(context, resource);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            folderList = folders;
        }

        public List<LibraryFolder> getFolderList() {
            return folderList;
        }

        public void setFolderList(List<LibraryFolder> folderList) {
            this.folderList = folderList;
        }

        @Override
        public int getCount() {
            return folderList == null ? 0 : folderList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row rather than using convertView, so the background is set
            // on every draw.
            View view = inflater.inflate(R.layout.layout_folders_list_item, null);

            // The highlight is decided on each draw from selectedPosition, so a new tap shows only
            // after notifyDataSetChanged.
            if (position == selectedPosition)
                view.setBackgroundColor(Color.parseColor("#edeeef"));
            else
                view.setBackgroundColor(Color.TRANSPARENT);

            FolderItemViewHolder holder = new FolderItemViewHolder(view);
            holder.setContent(folderList.get(position), position);
            return view;
        }
    }

    private class FolderItemViewHolder {
        private TextView tvTitle = null;
        private View root = null;

        FolderItemViewHolder(View itemView) {
            this.root = itemView;
            this.tvTitle = itemView.findViewById(R.id.tv_folder_title);
        }

        public void setContent(final LibraryFolder folder, final int position) {


            // Each row gets its own detector bound to that row's folder and position, rebuilt
            // whenever the row is drawn.
            final GestureDetector gestureDetector=new GestureDetector(context,new ListGestureDetector(folder,position));

            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result lets it consume the row's touch stream.
                    return gestureDetector.onTouchEvent(event);
                }
            });


            tvTitle.setText(folder.getTitle());
            root.setTag(position);
        }
    }

    class ListGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        LibraryFolder selectedFolder=null;
        int position=-1;

        public ListGestureDetector(LibraryFolder selectedFolder,int position)
        {
            this.selectedFolder=selectedFolder;
            this.position=position;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        /**
         * Opens the tapped folder: it becomes the parent, the selection is cleared, its children
         * load under its title, and back becomes available.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            btnBack.setVisibility(View.VISIBLE);
            parentFolderItem=selectedFolder;
            selectedFolderItem = null;
            selectedPosition = -1;
            List<LibraryFolder> libraryFolders = DBHandler.getInstance().getAllContainedVirtualFolders(selectedFolder.getId());

            folderName.setText(selectedFolder.getTitle());
            setFoldersList(libraryFolders);

            return true;
        }


        /**
         * Fires only after the double-tap window passes without a second tap, so a double tap
         * never also marks the row.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            selectedPosition = position;
            selectedFolderItem = selectedFolder;
            foldersListAdapter.notifyDataSetChanged();
            return true;
        }
    }


}
