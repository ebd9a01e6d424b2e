/*
 * Shows a dialog that either adds a new virtual folder to the library, when no item is given, or
 * renames an existing library item. The item is passed in directly and also stored as its class
 * and id in the arguments, so onCreate can load it again after the fragment is re-created.
 * onCreateView fills the text field with the current name. Save checks the typed name against the
 * database for duplicates, saves the change, notifies the optional LibraryFolderAdded listener and
 * closes the dialog.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.presentation.interfaces.LibraryFolderAdded;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * @class AddFolderDialog
 * @brief Custom dialog for adding a folder to the library or renaming an item
 */
public class AddFolderDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "AddFolderDialog";
    /**
     * Argument keys that hold the item's class and database id, so the item can be found again
     * with Item.findById.
     */
    private static final String ITEM_CLASS = "itemClass";
    private static final String ITEM_ID = "itemId";
    /**
     * These views are bound in onCreateView; mFolderName is the EditText inside mFolderNameInput.
     */
    EditText mFolderName;
    Button mSave;
    Button mCancel;
    TextInputLayout mFolderNameInput;

    private LibraryFolderAdded libraryFolderAdded = null;
    private Item item = null;

    public AddFolderDialog() {
    }

    /**
     * The listener is set directly rather than through arguments, so after re-creation
     * libraryFolderAdded is null; the item is found again by its class and id in the arguments.
     */
    public static AddFolderDialog getInstance(Item item,LibraryFolderAdded libraryFolderAdded) {
        AddFolderDialog addFolderDialog = new AddFolderDialog();
        addFolderDialog.libraryFolderAdded = libraryFolderAdded;
        addFolderDialog.item= item;
        if (item != null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ITEM_CLASS, item.getClass());
            arguments.putLong(ITEM_ID, item.getId());
            addFolderDialog.setArguments(arguments);
        }
        return addFolderDialog;
    }
    /**
     * Opens the dialog in add mode, with no item and no listener.
     */
    public static AddFolderDialog getInstance() {
        return new AddFolderDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog and onCreateView, which both read item, so the item has to be
        // loaded here when it was not set directly.
        if (item == null && getArguments() != null) {
            item = Item.findById((Class<? extends Item>) getArguments().getSerializable(ITEM_CLASS), getArguments().getLong(ITEM_ID));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title shows which mode the dialog is in: rename when an item is present, add
        // otherwise.
        AppCompatDialog dlg = new AppCompatDialog(getActivity(), R.style.DialogThemeDark);
        if(item!= null) {
            dlg.setTitle(R.string.folder_rename_title);
        }
        else {
            dlg.setTitle(R.string.folder_add_title);
        }

        // Set cancelable to `false` to disable dismissing the dialog while touching outside the
        // dialog's bounds

        dlg.setCancelable(true);

        // Sets whether this dialog is canceled when touched outside the window's
        // bounds. If setting to true, the dialog is set to be cancelable if not
        // already set.

        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The stored activity is the context for the duplicate-name toasts in saveFolder.
        mActivity = getActivity();
    }

    /**
     * Nullifies the mActivity field we previously set in onAttach().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_add_folder_dialog, container, false);
        mFolderNameInput = view.findViewById(R.id.folder_name);
        mFolderName = mFolderNameInput.getEditText();

        // The field starts with the item's library name. If that name is empty, it falls back to
        // the file name that CodeUtils.getFileNameFromPath gives for the item's path, URL-decoded.
        // For example, "My%20Song.mp3" is shown as "My Song.mp3".
        if (item != null) {
            if(item.getLibraryName().equals("")) {
                String fileName = CodeUtils.getFileNameFromPath(item.getPath());
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mFolderName.setText( fileName);
            }
            else {
                mFolderName.setText(item.getLibraryName());
            }
        }else{
            mFolderName.setText("");
        }



        mSave = view.findViewById(R.id.folder_save);
        mCancel = view.findViewById(R.id.folder_cancel);

        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        return view;

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Check if folder already added and save
     */
    private void saveFolder() {
        // The name is trimmed first. A blank name returns without dismissing, so the dialog stays
        // open.
        String folderName = mFolderName.getText().toString().trim();
        if (folderName.isEmpty()) return;
        if (item == null) {
            // Add mode creates a folder whose path is "virtual/" plus its name, so "Favorites"
            // gets the path "virtual/Favorites".
            if (DBHandler.getInstance().LibraryFolderExists(folderName) ) {
                Toast.makeText(mActivity, "Folder Already Exists in Library", Toast.LENGTH_LONG).show();
                return;
            } else {
                LibraryFolder libraryFolder = new LibraryFolder(folderName, "virtual/"+folderName);
                libraryFolder.save();
                // No listener is set after re-creation or with the no-argument getInstance.
                if (libraryFolderAdded != null)
                    libraryFolderAdded.onFolderAdded(libraryFolder);
            }
        }
        else {
            // Media files are checked against existing library media names, and only their library
            // name changes. Their title and path are left as they are.
            if(item instanceof MediaFile) {
                if (DBHandler.getInstance().LibraryMediaFileExists(folderName) ) {
                    Toast.makeText(mActivity, "File Already Exists in Library", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    item.setLibraryName(folderName);
                    item.save();
                    if (libraryFolderAdded != null)
                        libraryFolderAdded.onFolderAdded(item);
                }
            }
            else
            {
                // Other items get a new title and library name. Only a virtual path is rewritten,
                // so "virtual/Old" renamed to "New" becomes "virtual/New", while a real storage
                // path is kept.
                if (DBHandler.getInstance().LibraryFolderExists(folderName) ) {
                    Toast.makeText(mActivity, "Folder Already Exists in Library", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    item.setTitle(folderName);
                    item.setLibraryName(folderName);
                    if(item.getPath().startsWith("virtual"))item.setPath("virtual/"+ folderName);
                    item.save();
                    if (libraryFolderAdded != null)
                        libraryFolderAdded.onFolderAdded(item);
                }
            }
        }
        // This point is reached only after a successful save. Every duplicate case returns
        // earlier, leaving the dialog open behind its toast.
        dismiss();
    }

    private Activity mActivity;

    @Override
    public void onClick(View view) {
        // Both buttons share this one listener and are told apart by their view id.
        switch (view.getId()) {
            case R.id.folder_save:
                saveFolder();
                break;
            case R.id.folder_cancel:
                this.dismiss();
                break;
        }
    }
}
