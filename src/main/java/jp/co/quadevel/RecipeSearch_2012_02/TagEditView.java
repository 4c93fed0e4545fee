/*
 * Lets the user add, rename, delete and reorder tags kept by Tagging, on top of the list-editing
 * screen in BaseView. onCreate reads the tags into aryList and hands the same array to the base.
 * Each later change goes to Tagging first; then the list is read again and the adapter is patched
 * row by row with insertADP or removeFromADP before notifyADPS. Adding and renaming both open an
 * input dialog through addtag, and the text comes back in DialogDoneOK with the row position as
 * id, where -1 means a new tag. btnNew steps through the Deleting, Sorting and Listing modes, and
 * btnClear opens the new-tag dialog.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import jp.co.quadevel.RecipeSearchLib.DialogCallBack;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.Tagging;

public class TagEditView extends BaseView implements DialogCallBack  {
	private static final String TAG = "TagEditView";
	/**
	 * Order matches the adapter rows, since row positions index into it in addtag and
	 * DialogDoneOK.
	 */
	private ContentValues[] aryList = null; //Taggingからとりだしたもの
	final int ZERO_COLOR = -0x002324;
	final int NORMAL_COLOR = -0x351606;
	final int BUILTIN_COLOR = -0x040735;
	final int white_color = -0x000001;
	
	/**
	 * Tried before main in onBtnEditClick and DialogDoneCancel; main is used when this is null.
	 */
	protected RecipeSearchPhoneActivity _main = null;
	protected int FirstVisiblePosition = -1;
	protected int FirstVisiblePositionTop = -1;
	private Boolean UpdateFlag = false;
	protected ContentValues xTmp = null;
	protected EditText editText = null;
	/**
	 * Created on demand before Tagging calls and set to null after some of them, so each use
	 * checks it for null first.
	 */
	private Tagging tagger = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        rowType = rowTypes.regular; // テキスト表示のみ
        // 並べ替えのみ可能
        // 固定リンク無：なんの機能もつかわないので、useLongPressFlag=falseとする
        useReOrder = true;
        useLongPressFlag = false;
        menuItems = new String[0];  // 使われなくなった（多分）ので初期化だけ空array
        mainItem = "tag";	// aryList[*]の主表示要素（シングルテキストが基本だから一意のものがよさそう　複数の引数は order byで指定する順番を指定したいことが多いので考慮せず）
									// 主表示要素が使われるのは、行削除の警告ダイアログの確認メッセージ用ぐらいか。したがって、一意指定必須でなくてもよいとした。
        msgDeleteID = R.string.msg7deleteGRP;
        msgDeletedID = R.string.Cleared;
		
		setSelectionPosition(FirstVisiblePosition,FirstVisiblePositionTop);
		main = (RecipeSearchPhoneActivity) getActivity();
		
		tagger = new Tagging(getActivity());	
		ContentValues[] tags = tagger.GetTagItem();
		tagger = null;
		aryList = tags;
		// The base gets the same array here, and again each time the list is read anew, since
		// moving a row works on super.aryList.
		super.aryList = aryList;
	}

	@Override
    public void onStart() {
        super.onStart();
		Libs.setCrashUI2(TAG+"/onStart");
        super.btnClear.setVisibility(View.VISIBLE);
       	super.lblHeader.setVisibility(View.VISIBLE);
       	super.lblNotice.setVisibility(View.VISIBLE);
       	super.lblNoticing.setVisibility(View.VISIBLE);
        super.lblTitle.setVisibility(View.GONE);
        super.btnEdit.setText(R.string.close);
       	super.lblHeader.setText(R.string.lblHeaderEditTag);
       	super.btnNew.setVisibility(View.VISIBLE);
       	super.btnNew.setText(getResources().getString(R.string.delete));
        super.lblNotice.setText(R.string.lblNoticeEditTag);
        super.lblNotice.setBackgroundColor(getResources().getColor(R.color.greened));
        super.lblNoticing.setBackgroundColor(getResources().getColor(R.color.greened));
        super.hyakki.setBackgroundColor(white_color);
        super.header_fill.setVisibility(View.GONE);
        super.btnGroup.setVisibility(View.GONE);
        super.btnSite.setVisibility(View.GONE);
        super.btnClear.setText(((ja)?" ":"") + getResources().getString(R.string.EditNew) + ((ja)?" ":""));
        if (super.debuggable) Log.d(TAG,"fontSize="+Float.toString(super.btnClear.getTextSize()));
        super.btnClear.setTextColor(Color.BLUE);
        super.btnClear.setBackgroundResource(R.drawable.blackborder);
        super.btnClear.setTextSize(24);
        // With no tags the mode button is hidden, since there is nothing to delete or sort.
        if (aryList.length<1)
        	super.btnNew.setVisibility(View.INVISIBLE);
	}
        
    @Override
    public void onResume() {
        super.onResume();
		Libs.setCrashUI("TagEditView/onResume");
    	main.OffFocusFromSa_chi_bar();
    	main.offFocus2();
    }

    @Override
    public void onPause() {
    	super.onPause();
	
    }
    
	@Override
	protected int setCellColor(int pos, ContentValues cv) {
		return pos;
	}
	
	@Override
	protected void onBtnNewClick(View v) {
		// The mode is picked by the button's current text, which names the next step: Listing
		// shows delete, Deleting shows sorting, and Sorting shows listing. With fewer than two
		// tags, for example one, Deleting shows listing and Sorting is skipped. The three resource
		// strings must stay different, or the steps collapse into each other.
		if (btnNew.getText().equals(getResources().getString(R.string.delete))) {
			super.EditMode = mode.Deleting;
			if (aryList.length<2) {
				btnNew.setText(getResources().getString(R.string.listing));
			} else {
				btnNew.setText(getResources().getString(R.string.sorting));
			}
			// Adding a tag is offered only in Listing mode.
			btnClear.setVisibility(View.INVISIBLE);
		} else {
			if (btnNew.getText().equals(getResources().getString(R.string.sorting))) {
				super.EditMode = mode.Sorting;
				btnNew.setText(getResources().getString(R.string.listing));
				btnClear.setVisibility(View.INVISIBLE);
			} else {
				super.EditMode = mode.Listing;
				btnNew.setText(getResources().getString(R.string.delete));
				btnClear.setVisibility(View.VISIBLE);
			}
		}
		super.notifyADPSDataSetChanged();
    }
	
	@Override
	protected void onBtnEditClick(View v) {
		if (_main!=null) {
			_main.unloadTop();
		} else {
			if (main!=null){
				main.unloadTop();
			}
		}
	}
	
	@Override
	protected void onBtnClearClick(View v) {
		addtag(-1);
	}
	@Override
	protected void onBtnCloseClick(View v) {
		main.unloadTop();
	}
	
	/**
	 * A position from 0 to aryList.length-1 edits that row and fills the dialog with its tag,
	 * trimmed and passed through reformatKW. Any other value leaves the field empty, and only a
	 * negative one gives the new-tag title.
	 */
	protected void addtag(int position) {
		String target = "";
		if (position >= 0 && position < aryList.length) {
			final ContentValues y = aryList[position];
			if (y.containsKey("tag")) {
				target = y.getAsString("tag");
				if (target != null) {
					target = MiscClass.reformatKW(target.trim());
				} else {
					target = "";
				}
			}
		}
		// The position travels to the dialog as its id and comes back in DialogDoneOK or
		// DialogDoneCancel.
		MiscClass.dispInputView(
				getActivity().getResources().getString((position>=0) ? R.string.lblEditTag : R.string.lblNewTag),
				getActivity().getResources().getString(R.string.lblEditTagPrompt),
				target,
				position, getActivity(), this);
	}

	@Override
	protected void editRow(int position) {
		// Negative positions are ignored, so a row edit can never open the new-tag dialog.
		if (position<0) return;
		addtag(position);
	}
	
	protected void editTag(final int position) {
		if (position<0) return;
		addtag(position);
	}

	@Override
	protected void linkingRow(int position,Boolean lock) {}

	@Override
    protected void swapOriginalRows(final int tagId1,final int tagId2) {
        if (tagger==null) tagger = new Tagging(getActivity());
        tagger.swapTagOrder(tagId1, tagId2);
      }

	@Override
	protected void deleteRow(int position, ContentValues r) {
		if (position < 0) {return;}
		if (position >= 0) {
			if (tagger==null) tagger = new Tagging(getActivity());
			// The row is removed from Tagging by index and from the adapter by value. The list is
			// then read again, so aryList and the base array match the tags that remain.
			tagger.DeleteTagWithIndex(position);
			super.removeFromADP(r);
			ContentValues[] tags = tagger.GetTagItem();
			aryList = tags;
			super.aryList = aryList;
			// With one tag left, the label becomes listing, since sorting needs two. With none
			// left, the screen returns to Listing with the mode button hidden and the new-tag
			// button shown.
			if (tags.length<=1) {
				if (tags.length==1) {
					btnNew.setText(getResources().getString(R.string.listing));
				} else {
					super.EditMode = mode.Listing;
					btnNew.setText(getResources().getString(R.string.edit));
					btnNew.setVisibility(View.INVISIBLE);
					btnClear.setVisibility(View.VISIBLE);
				}
			}
			super.notifyADPS();
		}
	}

	@Override
	protected void reOrderRows(int[] order) {
		if (debuggable) Log.d(TAG,"ll="+Integer.toString(order.length));
		if (tagger==null) tagger = new Tagging(getActivity());
		// Stores the new order only; tagger is dropped afterwards and made again on the next call.
		tagger.reorderTags(order);
		tagger=null;
	}
	
	@Override
	protected void reOrderArray(final ContentValues[] arr) {
		// Copies into a fresh array, so later changes to arr do not reach aryList; super.aryList
		// is not reassigned here.
		aryList = new ContentValues[arr.length];
		for (int i=0;i<arr.length;i++) {
			aryList[i] = arr[i];
		}
		System.gc();
	}

	@Override
	public void DialogDoneOK(final String str, final int id) {
		// Null or blank input becomes an empty key, so both give the TagRegisteredNG message
		// without calling Tagging.
		final String ky = MiscClass.reformatKW(((str!=null && !str.trim().equals("")) ? str : "").trim());
		if (ky.equals("")) { // 空白な場合
			main.msgbox((String) this.getResources().getText(R.string.TagRegisteredNG));
		} else {
			if (tagger==null) tagger = new Tagging(getActivity());
			ContentValues sdy = null;
			int rx = 0;//登録件数
			if (id<0) {
				rx = tagger.addTag(ky); // 招かれたのはタグ追加モード
			} else {
				ContentValues y = aryList[id];
				// The tag id comes from the row's id column; a row without one passes -99999 to
				// replaceTag.
				int tagIDnow = y.containsKey("id")?Integer.valueOf(y.getAsString("id")):-99999;
				rx = tagger.replaceTag(tagIDnow, ky); // タグ編集モード、選択したタグ文字列を入力後のタグ文字列で置換
				sdy = y;
			}
			// A result of 0 shows the already-exists message, a negative one shows the failure
			// message, and a positive one shows no message.
			String msgupd = (rx==0) ?
					(String) this.getResources().getText(R.string.TagRegisteredExists)
					:
					(rx<0 ? (String) this.getResources().getText(R.string.TagRegisteredNG) : "");
			if (!msgupd.equals("")) {
				main.msgbox(msgupd);
			}
			
			// Only a positive result reloads the list and patches the adapter. A new tag goes in
			// as the reloaded first row at the top. An edited tag's old row is removed, and the
			// reloaded row at the same position is put back.
			if (rx>0) {
				ContentValues[] tags = tagger.GetTagItem();
				aryList = tags;
				super.aryList = aryList;
				if (id<0) {
					super.insertADP(aryList[0],0);
				} else {
					if (sdy!=null) {
						super.removeFromADP(sdy);
						super.insertADP(aryList[id],id);
					}
				}
				super.notifyADPS();
			}
		}
		// Button state is set from the list length on every path, including failure.
		if (aryList.length<1) {
			super.btnClear.setVisibility(View.VISIBLE);
			super.EditMode = mode.Listing;
			btnNew.setText(getResources().getString(R.string.edit));
			btnNew.setVisibility(View.INVISIBLE);
		} else {
			btnNew.setVisibility(View.VISIBLE);
		}
		textTag = null;
		System.gc();
	}

	@Override
	public void DialogDoneCancel(String str, int id) {
			// The toast is shown only in debug builds; returning after the _main toast keeps it
			// from being shown twice.
			if (debuggable) {
				if (_main!=null) {
					_main.toast((!ja) ? "canceled" : "キャンセルされました",false);
					return;
				}
			}
			if (debuggable) {
				if (main!=null){
					main.toast((!ja) ? "canceled" : "キャンセルされました",false);
				}
			}
	}

	@Override
	protected void onLongClicked(int position, int what, ContentValues rec, mode m) {
	}

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
    @Override
    public void onClick(View v) {
    	// Search bar focus is cleared before the base handles the click.
    	main.OffFocusFromSa_chi_bar();
    	super.onClick(v);
    }

    
}
