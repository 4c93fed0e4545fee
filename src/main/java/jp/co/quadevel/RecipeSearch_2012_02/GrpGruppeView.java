/*
 * Shows the sites of one group as a checklist built on BaseView. Checking or unchecking a row
 * links or unlinks that site with group_id through Gruppe and then reloads the whole list, so the
 * row is redrawn from stored data. The Edit button, relabelled close, returns to the group display
 * at the saved scroll position. Adding, deleting, clearing and long-press hooks are left empty,
 * and reordering and long press are switched off in onCreate.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import jp.co.quadevel.RecipeSearchLib.Gruppe;
import jp.co.quadevel.RecipeSearchLib.MiscClass;

public class GrpGruppeView extends BaseView {
	static final String TAG = "GrpGruppeView";
    private ContentValues aryList[] = null;
    /**
     * Starts at -1. onCreate loads the list with it and onStart shows its name, so it has to be
     * set before they run for the view to match a group.
     */
    protected int group_id = -1;
    /**
     * Returned by setCellColor for checked rows.
     */
    final int SELECTED_COLOR;

    public GrpGruppeView() {
        SELECTED_COLOR = 0xFFCAE9FA;
    }

    @Override
    protected void editRow(int position) {}

    @Override
    protected void swapOriginalRows(int orgfrom, int orgto) {}

    @Override
    protected void onLongClicked(int pos, int top, ContentValues cv, mode mode) {}

    /**
     * Scroll position and top offset passed back to displayGruppe when the view closes; both stay
     * -1 unless a caller sets them.
     */
    protected int FirstPosition=-1;
    protected int FirstPositionTop=-1;

    @Override
    protected void linkingRow(int rowID, Boolean isChecked) {
    	// A row without "id" leaves id at -1 and orgRow null, so nothing is linked and the row is
    	// not rewritten.
    	int id = -1; ContentValues orgRow = null;
    	if(aryList[rowID].containsKey("id")) {
    		id=aryList[rowID].getAsInteger("id");
    		orgRow=aryList[rowID];
    	}
		if(id>=0) {
			Gruppe grp= new Gruppe(getActivity(),true);
			if(isChecked){grp.linkSiteToGrp(id,group_id);}
			else{grp.unlinkSiteFromGrp(id,group_id);}
			// The full list is reloaded after the link change, so the new row at rowID carries the
			// updated "checked" value used by reWriteRow.
			aryList=grp.GetSiteOfChecked(group_id);
		}
		if(orgRow!=null)super.reWriteRow(rowID, orgRow, aryList[rowID]);
	}

	private boolean debuggable=false;
	@Override
	protected void onBtnEditClick(View v) {
		// Unloads this top view before the group display is shown again at the saved position.
		main.unloadTop();
		if(debuggable)Log.d(TAG, String.format("pos=%d,top=%d", FirstPosition,FirstPositionTop));
		main.displayGruppe(FirstPosition,FirstPositionTop);
    }

    @Override
    protected void reOrderRows(int[] pos) {
		Gruppe grp= new Gruppe(getActivity(),true);
		// Passes the new order of positions to Gruppe to store the group order.
		grp.reorderGrps(pos);
    }

    @Override
	protected void reOrderArray(ContentValues[] arymemo2) {
		// Keeps the local array pointing at the array BaseView reordered.
		aryList=arymemo2;
	}

	@Override
    protected int setCellColor(int defaultcolor, ContentValues cv) {
		// For example, "checked" of "1" gives SELECTED_COLOR, while "0", null or a missing key
		// gives the default color.
		if(cv.containsKey("checked") && cv.getAsString("checked")!=null && !cv.getAsString("checked").equals("0")) {
			return SELECTED_COLOR;
    	} else 
        return defaultcolor;
    }

    @Override
	protected void onBtnCloseClick(View v) {}

    @Override
    protected void onBtnClearClick(View v) {}

	@Override
    public void onClick(DialogInterface arg0, int arg1) {}

	@Override
    protected void onBtnNewClick(View v) {}

	protected void deleteRow(int pos, ContentValues orgMemo) {}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Rows are drawn as checkboxes, and reordering and long press are turned off.
	    rowType=rowTypes.checked;
	    useReOrder= useLongPressFlag = false;
		Gruppe grp= new Gruppe(getActivity(),true);
		// The base class and this class share one loaded array, so linkingRow and reOrderArray can
		// replace the local reference.
		super.aryList = grp.GetSiteOfChecked(group_id);
	    aryList=super.aryList;

	    debuggable = MiscClass.isDebuggable(getActivity());
	}
    @Override
    public void onDestroy() {
    	if(debuggable) Log.d(TAG,"onDestroy");
    	super.onDestroy();
    }
	@Override
	public void onStart() {
		super.onStart();
		String method="/onStart";
		
		// Records this method's tag with Libs.setCrashUI2 before the view is set up.
		Libs.setCrashUI2(TAG+method);
		
		// Only the header and the Edit button stay in use: the Edit button is relabelled close and
		// the header shows the group's name.
		btnClear.setVisibility(View.GONE);
		lblTitle.setVisibility(View.GONE);
		lblNotice.setVisibility(View.GONE);
		lblNoticing.setVisibility(View.GONE);
		btnEdit.setText(R.string.close);
		btnNew.setVisibility(View.GONE);
	    lblHeader.setVisibility(View.VISIBLE);
	    Gruppe grp= new Gruppe(getActivity(),true);
	    lblHeader.setText(grp.getGrpNameWithID(group_id));
	    
	}

}
