/*
 * Shows a list of groups (when ja is true, loaded from Gruppe) or of sites (otherwise, loaded from
 * Sitten) on BaseView's list screen, and lets the user link, rename, add, delete and reorder them.
 * Rows are ContentValues held in aryList. reCheckChecked aligns each row's "checked" flag with the
 * stored selection, and the array is then copied to super.aryList for the base list. Long-press
 * menus, the edit-mode button and the name dialog write changes through Gruppe or Sitten, then
 * reload or patch aryList and refresh the adapter. updateFlag records that a change happened, so
 * onDestroy can ask the activity to refresh its search options text.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.quadevel.RecipeSearchLib.CodeConvert;
import jp.co.quadevel.RecipeSearchLib.DialogCallBack;
import jp.co.quadevel.RecipeSearchLib.Gruppe;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Sitten;

public class GruppeView extends BaseView implements DialogCallBack {
	static final String TAG = "GruppeView";

	/**
	 * Opaque ARGB colors (alpha ff) chosen by setCellColor: ZERO_COLOR for ja rows with count "0",
	 * BUILTIN_COLOR for built-in ja rows, NORMAL_COLOR for other ja rows and for checked rows when
	 * ja is false, and white_color for unchecked rows when ja is false.
	 */
	final int ZERO_COLOR = 0Xffffdcdc;	
	final int NORMAL_COLOR = 0Xffcae9fa;
	final int BUILTIN_COLOR = 0Xfffbf8cb;
	final int white_color = 0Xffffffff;

	/**
	 * Shadows super.aryList. The two stay in step only where code copies this field across, as
	 * onCreate, deleteRow and DialogDoneOK do after reassigning it.
	 */
	private ContentValues[] aryList = null;

	protected RecipeSearchPhoneActivity _main = null;

	/**
	 * Scroll position saved in onLongClicked just before the group editor opens, and handed to
	 * setSelectionPosition by onCreate; both start at -1.
	 */
	protected int FirstVisiblePosition = -1;
	protected int FirstVisiblePositionTop = -1;

	/**
	 * Set by linkingRow, and by onBtnEditClick when ja is false; onDestroy reads it to decide
	 * whether the search options text needs refreshing.
	 */
	private Boolean updateFlag = Boolean.FALSE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_main = main; // the activity BaseView took: the site button, group editing and their messages use it
		rowType = rowTypes.complex;

		this.useLongPressFlag = this.useReOrder = Boolean.TRUE;
		menuItems = new String[] { getResources().getString(R.string.edit),
				getResources().getString(R.string.setted),
				getResources().getString(R.string.cancelText) };

		msgDeleteID = R.string.msg7deleteGRP;
		msgDeletedID = R.string.Cleared;

		super.setSelectionPosition(FirstVisiblePosition, FirstVisiblePositionTop);

		if (ja) {
			// GetGrpOfChecked is read with true passed to the Gruppe constructor, the same
			// argument every other Gruppe call here uses.
			aryList = new Gruppe(getActivity(), true).GetGrpOfChecked();
			if (debuggable)
				Log.d(TAG, "ary=" + (aryList == null ? "NULL" : " " + aryList.length));
		} else {
			aryList = Sitten.GetSitten(getActivity());
			backRightMargin = Boolean.FALSE;
		}
		// Flags are normalized before the array is handed to the base class, so the first draw
		// already shows the stored selection.
		reCheckChecked();
		super.aryList = aryList;
	}

	@Override
	public void onStart() {
		super.onStart();
		Libs.setCrashUI2("GruppeView/onStart");
		btnClear.setVisibility(ja ? View.VISIBLE : View.GONE);

		lblHeader.setVisibility(ja ? View.GONE : View.VISIBLE);
		if (!ja) {
			lblHeader.setText(R.string.lblRecipeSeites);
			btnBack.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_done));
		}
		lblNotice.setVisibility(ja?View.VISIBLE:View.GONE);
		lblNoticing.setVisibility(ja?View.VISIBLE:View.GONE);
		lblTitle.setVisibility(View.GONE);
		// Both labels lead to onBtnEditClick, which resets Sitten first only when ja is false,
		// then unloads the top screen.
		btnEdit.setText(ja ? R.string.close : R.string.textSelectAll);
		btnNew.setVisibility(View.VISIBLE);
		btnNew.setText(R.string.edit);

		lblNotice.setText(R.string.grp_header);
		lblNotice.setGravity(Gravity.RIGHT);
		lblNotice.setBackgroundColor(getResources().getColor(R.color.greened));
		lblNoticing.setBackgroundColor(getResources().getColor(R.color.greened));
		hyakki.setBackgroundColor(Color.WHITE);

		if (ja)
			header_fill.setVisibility(View.VISIBLE);
	
		btnSite.setVisibility(ja ? View.VISIBLE : View.GONE);
		btnGroup.setVisibility(ja ? View.VISIBLE : View.GONE);

		// Only btnSite gets this fragment as its listener, and only when ja is true; btnGroup is
		// disabled and has no listener.
		btnSite.setEnabled(ja ? Boolean.TRUE : Boolean.FALSE);
		btnGroup.setEnabled(Boolean.FALSE);
		btnSite.setOnClickListener(ja ? this : null);
		btnGroup.setOnClickListener(null);

		btnGroup.setImageDrawable(this.getActivity().getResources()
				.getDrawable(R.drawable.btnsite_on));
		btnSite.setImageDrawable(this.getActivity().getResources()
				.getDrawable(R.color.icon_sitegroup));

		if (!ja) {
			// no btnGroup
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header_stripe.getChildAt(0)
					.getLayoutParams();
			header_stripe.getChildAt(0).setLayoutParams(lp);
		}
		
	}

	@Override
	protected void reOrderArray(ContentValues[] srcArray) {
		// Copies references into a new array in the dropped order; only this class's field changes
		// here.
		aryList = new ContentValues[srcArray.length];
		for (int k = 0; k < srcArray.length; k++) {
			aryList[k] = srcArray[k];
		}
		System.gc();
	}

	@Override
	protected void reOrderRows(int[] idxes) {
		// Row order is persisted through Gruppe whatever ja is, as in swapOriginalRows.
		new Gruppe(getActivity(), true).reorderGrps(idxes);
	}

	@Override
	protected void swapOriginalRows(int org_idx, int new_idx) {
		new Gruppe(getActivity(), true).swapGrp(org_idx, new_idx);
	}

	@Override
	protected void onBtnCloseClick(View view) {
	}

	@Override
	protected void onBtnClearClick(View view) {
		// Index -1 opens the name dialog in add mode, and DialogDoneOK later receives -1 and takes
		// its "new" branch.
		addGroup(-1);
	}

	@Override
	protected void onBtnEditClick(View view) {
		if (!ja) {
			Sitten.resetSitten(_main == null ? this.main : _main);
			updateFlag = Boolean.TRUE;
		}
		if (_main != null)
			_main.unloadTop();
		else if (this.main != null)
			this.main.unloadTop();
	}

	@Override
	protected void onBtnNewClick(View view) {
		// The label names the next mode. With 3 rows the clicks go edit→Deleting (label
		// "sorting"), →Sorting (label "listing"), →Listing (label "edit"). With fewer than 2 rows
		// Deleting shows "listing", so Sorting is skipped.
		if (btnNew.getText().equals(getResources().getString(R.string.edit))) {
			EditMode = mode.Deleting;
			if (aryList.length < 2)
				btnNew.setText(getResources().getString(R.string.listing));
			else
				btnNew.setText(getResources().getString(R.string.sorting));
			btnClear.setVisibility(View.INVISIBLE);
		} else if (btnNew.getText().equals(getResources().getString(R.string.sorting))) {
			EditMode = mode.Sorting;
			btnNew.setText(getResources().getString(R.string.listing));
			btnClear.setVisibility(View.INVISIBLE);
		} else {
			EditMode = mode.Listing;
			btnNew.setText(getResources().getString(R.string.edit));
			btnClear.setVisibility(View.VISIBLE);
		}

		// The notice text follows the new mode; Deleting and Sorting use literal strings padded
		// with newlines.
		if (EditMode == mode.Listing) {
			lblNotice.setText(R.string.grp_header);
		} else if (EditMode == mode.Deleting) {
			lblNotice.setText("\n\u30b4\u30df\u7bb1\u3092\u30af\u30ea\u30c3\u30af\u3057\u3066\u524a\u9664\n");
		} else if (EditMode == mode.Sorting) {
			lblNotice.setText("\n\u4e0a\u4e0b\u77e2\u5370\u3092\u30af\u30ea\u30c3\u30af\u3057\u3066\u4e26\u66ff\u3048\n");
		} else {
			lblNotice.setText(R.string.grp_header);
		}
		super.notifyADPSDataSetChanged();
	}

	@Override
	protected Boolean getRowClickability(ContentValues rv, int position, mode mde) {
		// A row with count "0" is not clickable. A row with no "count" key, or any other count, is
		// clickable.
		return !rv.containsKey("count") || !rv.getAsString("count").equals("0");
	}

	private void onBtnSiteClick(View view) {
		if (_main != null) {
			_main.OffFocusFromSa_chi_bar();

			_main.unloadAll();
			_main.displayPrefMini(R.id.btnSite);
		}
	}

	/***
	 * Re-applies the "checked" flags from the stored selection and returns the
	 * index of the last row whose flag was kept or cleared, or -9999.
	 */
	private int reCheckChecked() {
		// -9999 is returned when no row's flag changes. -9823 stays the target id when the stored
		// value is not "#<number>" or fails to parse, so no row matches unless its id is -9823.
		int ret = -9999;
		int _cnt = aryList.length;
		final String checked = MiscClass.GetXXX(
				ja ? "SiteCategory" : "Site_N_Category", "0",
				getActivity());
		int curID = -9823;
		if (checked.startsWith("#"))
			try {
				curID = Integer.valueOf(checked.substring(1));
			} catch (Exception ex) {
				Log.e(TAG, "reCheckChecked=hazure!");
			}
		for (int i = 0; i < _cnt; i++) {

			// Every row ends up with a "checked" key, so later getAsString("checked").equals calls
			// have a value.
			if (!aryList[i].containsKey("checked")) {
				aryList[i].put("checked", "0");
			}

			if (aryList[i].getAsInteger("id") == curID) {
				aryList[i].put("checked", "1");
			} else {
				// When ja is true, every row except the stored id is forced to "0". For example,
				// with stored "#5", rows id 3 ("1"), 5 ("0") and 7 (no key) become "0", "1" and
				// "0", and 0 is returned. When ja is false, a row already "1" keeps "1" and any
				// other non-"0" value becomes "0".
				if (ja
						|| !aryList[i].getAsString("checked").equals("1")) {
					if (!aryList[i].getAsString("checked").equals("0")) {
						aryList[i].put("checked", "0");
						ret = i;
					}
				} else {
					aryList[i].put("checked", "1");
					ret = i;
				}
			}
		}
		return ret;
	}

	@Override
	protected void onLongClicked(int which, int position, ContentValues rv,
			mode mde) {

		if(debuggable && _main != null)
				_main.toast(
						"position=" + position + ",which=" + which + ","
								+ rv.getAsInteger("id"), Boolean.TRUE);
		
		// which is the index into the array built by setMenuItems for this row, so each branch
		// below must match that layout.
		if (which == 0) {
			if (!ja) {
				// When ja is false, item 0 is the set/unset entry, so the row's current flag is
				// inverted.
				linkingRow(position, !"1".equals(rv.getAsString("checked")));
				return;
			}
			if(_main != null) {
				Integer grpId = rv.containsKey("id") ? rv.getAsInteger("id") : -9999;
				
				FirstVisiblePosition = TagEditList.getFirstVisiblePosition();
				// Top falls back to 1 when the list has no first child view.
				FirstVisiblePositionTop = TagEditList.getChildAt(0) == null ? 1 : TagEditList.getChildAt(0).getTop();
				
				_main.displayGrpGrp(grpId, FirstVisiblePosition, FirstVisiblePositionTop);
			}
			return;
		}

		// As in setMenuItems: after the negation below, canEdit is true for rows that are not built
		// in, including rows with no "builtin" key, and setted for rows with a nonzero count.
		Boolean canEdit = rv.containsKey("builtin") ? 
				rv.getAsString("builtin").equals("1") 
						: Boolean.FALSE;
		canEdit = !canEdit;
		Boolean setted = Boolean.FALSE;
		int count = 0;
		if (rv.containsKey("count")) {
			count = rv.getAsInteger("count");
			setted = (count != 0);
		}

		// For a non-built-in ja row with a nonzero count, the menu is [edit, set/unset, rename,
		// cancel], so index 2 is rename.
		if (which == 2 && canEdit && setted) {
			addGroup(position);
			return;
		}

		if (which != 1)
			return;

		// Here which 1 is set/unset when the row has a count; otherwise it is rename, or cancel
		// for a built-in row, which does nothing.
		if (count > 0) {
			Boolean check = Boolean.FALSE;
			final String checked = MiscClass.GetXXX("SiteCategory", "0",
					getActivity());
			// Checks the row unless it is the stored one. With stored "#5", row id 5 gets check
			// false and is unlinked; any other row is linked.
			if (checked.startsWith("#")) {
				if (Integer.valueOf(checked.substring(1).trim()).intValue() != rv
						.getAsInteger("id").intValue())
					check = Boolean.TRUE;
			} else {
				check = Boolean.TRUE;
			}
			linkingRow(position, check);
		} else {
			if (canEdit)
				addGroup(position);
		}
	}


	protected void addGroup(int editIndex) {
		String grpName = "";
		// An out-of-range index still gets the edit title below, but with an empty name.
		if (editIndex >= 0 && editIndex < aryList.length) {
			ContentValues cv = aryList[editIndex];
			if(cv.containsKey("name")) {
				grpName = cv.getAsString("name");
				grpName = grpName == null ? "" : MiscClass.reformatKW(grpName.trim());
			}
		}
		
		// This fragment is passed as the callback, and editIndex comes back as idx in DialogDoneOK
		// or DialogDoneCancel.
		MiscClass.dispInputView(this.getActivity().getResources().getString(editIndex >= 0 ? R.string.lblHeaderEditTitle : R.string.lblHeaderAddTitle), "", grpName, editIndex, this.getActivity(),this);
	
	}



	@Override
	protected void linkingRow(int position, Boolean check) {
		// Rows without an id, or with a negative id, are ignored.
		if(position < 0 || position >= aryList.length 
				|| !aryList[position].containsKey("id"))
			return;

		int id = aryList[position].getAsInteger("id");
		if(id < 0)
			return;
		
		if (ja) {
			// When ja is true, the row's flag is not set here; reCheckChecked below recomputes it
			// from the stored selection.
			new CodeConvert(this.getActivity()).checkAllSite();

			Gruppe grp = new Gruppe(getActivity(), true);
			if (check) {
				grp.checkSite(id);
			} else
				grp.unCheckSite(id);
		} else {
			if (check)
				Sitten.checkSite(id, getActivity());
			else
				Sitten.unCheckSite(id, getActivity());
			aryList[position].put("checked", (check) ? "1" : "0");
		}
		// The adapter is reset with the same array after the flags have been realigned.
		reCheckChecked();
		resetADPS(aryList);
		notifyADPS();

		updateFlag = Boolean.TRUE;

	}

	@Override
	protected void deleteRow(int position,ContentValues rv) {
	
		// Storage is deleted by list position, and aryList is then reloaded rather than patched.
		if(position < 0) return;
		
		if (position >= 0) {
			if (ja) {
				Gruppe grp = new Gruppe(getActivity(), true);
				grp.DeleteGrpWithIndex(position);
				removeFromADP(rv);
			
				aryList = grp.GetGrpOfChecked();
				
			} else {
				Sitten.deleteSittenWithIndex(position, getActivity());
				removeFromADP(rv);
				aryList = Sitten.GetSitten(getActivity());
			}

			reCheckChecked();
			super.aryList = aryList;
			// With one row left the label becomes "listing", so the next click returns to Listing.
			// With none left, the mode drops to Listing and the edit button is hidden.
			if (aryList.length > 1){
				btnEdit.setVisibility(View.VISIBLE);
				btnNew.setVisibility(View.VISIBLE);
			}else{
				if(aryList.length == 1) {
					btnNew.setText(getResources().getString(R.string.listing));
				} else {
					EditMode = mode.Listing;
					btnNew.setText(getResources().getString(R.string.edit));	
					btnNew.setVisibility(View.INVISIBLE);
				}
			}
			
			notifyADPS();
		}
	}

	@Override
	protected int setCellColor(int c, ContentValues cv) {
		int ret = c;
		if (ja) {
			if (ret == c) {
				// Checks run in order, so a row with count "0" that is also built in gets
				// ZERO_COLOR.
				ret = cv.containsKey("count") &&
						cv.getAsString("count") != null
						&& cv.getAsString("count").equals("0") ? ZERO_COLOR
						: c;
			}
			if (ret == c) {
				ret = cv.containsKey("builtin") &&
						cv.getAsString("builtin") != null
						&& cv.getAsString("builtin").equals("1") ? BUILTIN_COLOR
						: c;
			}
			if (ret == c)
				ret = NORMAL_COLOR;
		} else {
			// When ja is false, only the checked flag decides: NORMAL_COLOR for "1", white_color
			// otherwise.
			ret = cv.containsKey("checked") &&
					cv.getAsString("checked") != null
					&& cv.getAsString("checked").equals("1") ? NORMAL_COLOR
					: c;
			if (ret == c)
				ret = white_color;
		}
		return ret;
	}

	@Override
	protected String[] setMenuItems(String[] mis, ContentValues cv, int position) {
		// The incoming mis is not used. When ja is false, canEdit stays true, so the menu is
		// [set/unset, rename, cancel].
		Boolean canEdit = Boolean.TRUE;
		Boolean setted =  Boolean.FALSE;
		if(ja) {
			canEdit = cv.containsKey("builtin") &&
					cv.getAsString("builtin").equals("1") ? Boolean.FALSE
					: Boolean.TRUE;
			
			setted = cv.containsKey("count") && 
						cv.getAsInteger("count") > 0;
		}
		
		// The menu holds addNum entries plus edit or set/unset at 0 and cancel at the end, with
		// rename at index addNum. For example, a ja row that is not built in and has count 0 gives
		// addNum 1: [edit, rename, cancel].
		int addNum = (canEdit ? 1 : 0) + (setted ? 1 : 0); 
				
		
		String[] ret = new String[2 + addNum];
		ret[ret.length -1] = getResources().getString(R.string.cancelText);
		if(ja) {
			ret[0] = getResources().getString(R.string.edit);
			if(ret.length > 2 && setted) {
				Boolean isSetted = cv.containsKey("checked") ? 
						cv.getAsString("checked").equals("1") 
						: Boolean.FALSE;
				ret[1] = getResources().getString(isSetted ? R.string.unsetted: R.string.setted);
			}
		}else {
			Boolean isSetted = cv.containsKey("checked") ? 
					cv.getAsString("checked").equals("1") 
					: Boolean.FALSE;
			ret[0] = getResources().getString(isSetted ? R.string.unsetted: R.string.setted);			
		}
		
		if(canEdit) {
			ret[addNum] = getResources().getString(R.string.menu__rename);
		}
			
		return ret;
	}

	@Override
	protected void editRow(int position) {
	}

	@Override
	public void DialogDoneOK(String name, int idx) {
		// Blank or whitespace-only names are rejected before any storage call.
		if(name == null || name.trim().equals("")) {
			_main.msgbox(getResources().getString(R.string.lblHeaderEditTitle), 
					getResources().getString(R.string.noGroup), "OK");
			return;
		}
		
		if(debuggable) Log.d(TAG, String.format("idx=%d", idx));
		
		Gruppe grp  = new Gruppe(getActivity(), true);
		int h = -9999;
		// idxOfDup is the index of a row with the same name, or negative when there is none.
		int idxOfDup = ja ?
					grp.isAnyGrp(name) 
					: Sitten.isAnySittenWithName(name, getActivity());		
		
		String error = "";
		if(idx < 0) {
			// new
			if(idxOfDup >= 0) {
					// 既にあり
					error = getResources().getString(R.string.grpExisted);

			} else {
				// Only the ja branch adds anything; otherwise h keeps -9999 and the check below
				// reports the registration error.
				if(ja) {
					h = grp.addGrp(name);	
					if(h >= 0) {
						final ContentValues cv = new ContentValues();
						cv.put("id", h);
						cv.put("builtin", 0);
						cv.put("list", 0);
						cv.put("title", name);
						cv.put("name", name);
						cv.put("count", 0);
						// The row goes into the adapter at 0 and is then prepended to aryList by
						// hand, so both start with it.
						super.insertADP(cv, 0);
						
						// prepend the new row
						{
							ContentValues[] cv2 = new ContentValues[aryList.length + 1];
							cv2[0] =cv;
							for(int i = 1; i < cv2.length; i++) {
								cv2[i] = aryList[i - 1];
							}
							aryList = null; aryList = new ContentValues[cv2.length];
							for(int i = 0; i < cv2.length; i++) {
								aryList[i] = cv2[i];
							}
						}

					}
				}
			}
		} else {
			// edit
			if(idxOfDup >= 0 && idxOfDup != idx) {
				// 既にあり
				error = getResources().getString(R.string.grpExisted);
				
			} else {
				// Renaming to the row's own name passes because idxOfDup equals idx. The replace
				// call's result overwrites h, so a negative result leads to the error below.
				h = aryList[idx].getAsInteger("id");
				h = ja ? 
						  grp.replaceGrp(h,name)
                        : Sitten.replaceSittenNameWithIndex(h,
                                name, getActivity());
                aryList[idx].put("name", name);
				aryList[idx].put("title", name);
				
				if(debuggable) Log.d(TAG, "h=" + h + "," + name);
			}
		}

		if(error.equals("") && h <0) {
			error = getResources().getString(R.string.grpRegisteredNG);
		}
		
		
		if(error.equals("")) {
			if(debuggable) Log.d(TAG, "reWrite=" + aryList.length);
			
			reCheckChecked();
			// The assignment republishes aryList to the base class before the adapter is reset
			// with it.
			super.resetADPS(super.aryList = aryList) ;
		
			super.notifyADPS();
		
			if(debuggable) Log.d(TAG, "reWrite=" + aryList.length);
			if(aryList.length < 1){
				btnClear.setVisibility(View.VISIBLE);
				super.EditMode = mode.Listing;
				btnNew.setText(R.string.edit);	
				btnNew.setVisibility(View.INVISIBLE);
			} else
				btnNew.setVisibility(View.VISIBLE);
		
		} else {
			_main.msgbox(getResources().getString(R.string.lblHeaderEditTitle), error, "OK");
		}
		
	}

	@Override
	public void DialogDoneCancel(String name, int idx) {
		if(debuggable&& _main != null)
			 	_main.toast("canceled", Boolean.FALSE);
		else if(debuggable&& this.main != null)
			this.main.toast("canceled", Boolean.FALSE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(debuggable) Log.d(TAG, "onDestroy");
		
		// Only a session that linked a row, or reset Sitten, makes the activity refresh its search
		// options text.
		if(updateFlag) {
			if (_main != null)
				_main.setSearchOptionsText();
			else if(this.main != null)
				this.main.setSearchOptionsText();
			else
				if(debuggable) Log.d(TAG, "nulnul");

		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.btnSite:
			onBtnSiteClick(view);
			break;
		case R.id.btnGroup:
			break;
		}
		// After handling btnSite here, every click is still passed to BaseView's handler.
		super.onClick(view);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (debuggable)
			Log.d(TAG, "onclickkkkkkkkkkkkkk");

	}

}
