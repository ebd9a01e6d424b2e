package com.obroria.playerxtreme.model.bo;

/**
 * A row of the options popup: its id (one of R.id.action_*) selects the action, the title is
 * shown (the sort rows are titled "Name", "Date" and "Size" after their sort keys), and the check
 * box shows with the given View visibility.
 */
public class PopupMenuItem {
    private int itemId;
    private String title;
    /**
     * A View visibility constant such as View.VISIBLE or View.GONE.
     */
    private int checkBoxVisibility;
    private boolean checked;

    public PopupMenuItem(int itemId, String title, int checkBoxVisibility, boolean checked) {
        this.itemId = itemId;
        this.title = title;
        this.checkBoxVisibility = checkBoxVisibility;
        this.checked = checked;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getCheckBoxVisibility() {
        return checkBoxVisibility;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // The only field that can change after the row is built, so a row can be checked or
        // unchecked later.
        this.checked = checked;
    }
}
