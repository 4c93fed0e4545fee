/*
 * Abstract list-screen fragment that shows an array of ContentValues rows in a ListView and leaves
 * editing, deleting, reordering, linking and long-press menus to subclass hooks. Subclasses fill
 * aryList and set rowType, flags and item keys before onStart. onStart copies the array into a
 * list, builds the inner BaseAdaptor and wires the header buttons found on the hosting activity.
 * The adapter draws each row according to EditMode and calls back into the abstract hooks:
 * deletions go through xTmp and a confirmation dialog, and up/down buttons go through
 * makeRowUp/makeRowDown to swapRow, which updates aryList and the adapter together. Scroll
 * position is saved in onPause and restored in onResume.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import jp.co.quadevel.RecipeSearchLib.GANWrapper;
import jp.co.quadevel.RecipeSearchLib.MiscClass;

public abstract class BaseView extends Fragment implements OnClickListener, android.content.DialogInterface.OnClickListener {

	/**
	 * getView shows no row buttons in Listing and a delete button in Deleting; any other mode
	 * (Sorting) gets up/down buttons on rows that aren't the checked type.
	 */
	enum mode { Listing, Deleting, Sorting };
	/**
	 * Selects the row layout: regular uses row_detail with a clickable text box, checked uses
	 * row_detail_check with only a check box, and complex uses row_complex with a check box plus
	 * the button bar.
	 */
	enum rowTypes { regular, checked, complex }

	/**
	 * The adapter reads this on every getView, so after changing it a subclass must refresh the
	 * list, for example through notifyADPS, to see the new buttons.
	 */
	protected mode EditMode = mode.Listing;
	private final static String TAG = "BaseView";
	protected Boolean ja = true;

	/**
	 * Source rows; must be non-null before onStart, which copies them into arys. swapRow reorders
	 * this array in place.
	 */
	protected ContentValues[] aryList = null;
	/**
	 * Copy of aryList handed to the adapter; adapter add, remove and insert change this list, not
	 * aryList.
	 */
	private ArrayList<ContentValues> arys = null;
	protected ListView TagEditList;
	/**
	 * Saved scroll index; -1 means nothing has been saved yet, so onResume skips restoring.
	 */
	private int FirstVisiblePosition = -1;
	private int FirstVisiblePositionTop = -2;
	protected RecipeSearchPhoneActivity main;
	protected rowTypes rowType = rowTypes.regular;
	protected Boolean useLongPressFlag = false;
	protected Boolean useReOrder = false;
	protected String[] menuItems = null;
	/**
	 * Key of the value shown as the row title; null or empty keeps the adapter default "name".
	 */
	protected String mainItem = null ;
	/**
	 * "タグ","最近作ったレシピ"など、要素数を表示。空文字可。 
	 */
	protected String countItem = null;


	protected LinearLayout hyakki;
	protected LinearLayout header_stripe;
	protected TextView header_fill;
	protected TextView lblHeader;
	protected TextView lblNotice;
	protected TextView lblTitle;
	protected int selected_color=Color.WHITE;
	protected int titleText_color=Color.BLACK;
	protected LinearLayout lblNoticing;
	private Bundle savedState = null;
	protected GANWrapper ganWrap = null; 

	protected Button btnEdit;
	protected Button btnNew;
	protected Button btnClear;
	protected Button btnRECOMMENDED;
	protected ImageButton btnBack;

	protected ImageButton btnSite;
	protected ImageButton btnGroup;
	protected EditText textTag = null;
	/**
	 * Row waiting for delete confirmation; set when its delete button is tapped and cleared by
	 * either dialog answer.
	 */
	protected ContentValues xTmp = null;
	protected Boolean debuggable = false;
	/**
	 * Message resources for the delete confirmation and for the notice shown after deleting;
	 * subclasses may replace them.
	 */
	protected int msgDeleteID = R.string.msg5deleteTag;
	protected int msgDeletedID = R.string.TagCleared;
	/**
	 * When true, onStart widens the right margin of the header's first child by half the
	 * btnsite_on image width.
	 */
	protected Boolean backRightMargin = true;

	/**
	 * Header button dispatch: clears the search bar focus first, then routes by view id to the
	 * matching hook; other ids are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		this.main.OffFocusFromSa_chi_bar();
		switch(v.getId()){
		case R.id.btnBackT:
			onBtnBackClick(v);
			break;
		case R.id.btnClear:
			onBtnClearClick(v);
			break;
		case R.id.btnEditT:
			onBtnEditClick(v);
			break;
		case R.id.btnNew:
			onBtnNewClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the language and debug flags and the hosting activity, which must be a
	 * RecipeSearchPhoneActivity or the cast throws. The tracker singleton is fetched once per
	 * fragment and started only if it isn't already tracking.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.ja = MiscClass.isPrefLangJapanese();
		this.debuggable = MiscClass.isDebuggable(getActivity());
		setHasOptionsMenu(false);
		this.main = (RecipeSearchPhoneActivity)getActivity();
		this.savedState = savedInstanceState;

		if(this.debuggable) Log.d(TAG, "onCreate");

		if(ganWrap == null){
			ganWrap = GANWrapper.getSingleton(getActivity(),"Recipe Search for Android Phones");
			if(!ganWrap.isTracking()) { ganWrap.start();}
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
		// attachToRoot is false because the fragment machinery adds the returned view to container
		// itself.
		View result = inflater.inflate(R.layout.tageditview, container, false);
		return result;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this.debuggable) Log.d(TAG, "onDestroy");
		System.gc();
	}

	/**
	 * Records the first visible index and its child's top offset in pixels so onResume can restore
	 * the scroll; with no child on screen the offset falls back to 1.
	 */
	@Override
	public void onPause() {
		FirstVisiblePosition=this.TagEditList.getFirstVisiblePosition();
		if(this.TagEditList.getChildAt(0)!=null){
			FirstVisiblePositionTop = this.TagEditList.getChildAt(0).getTop();
		} else {
			this.FirstVisiblePositionTop= 1;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Libs.setCrashUI("BaseView/onResume");
		// Restores only when onPause or setSelectionPosition has stored a position.
		if(this.FirstVisiblePosition>=0) this.TagEditList.setSelectionFromTop(FirstVisiblePosition, FirstVisiblePositionTop);
		this.main.OffFocusFromSa_chi_bar();
		this.main.offFocus2();
	}
	
	
	/**
	 * Looks up views on the activity rather than on this fragment's own view, so the layout with
	 * these ids must be attached by the time onStart runs. The adapter is rebuilt on every start,
	 * so rows reflect aryList as it is at that moment.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Libs.setCrashUI2("BaseView/onStart");
		this.TagEditList = (ListView)this.getActivity().findViewById(R.id.TagEditView);
		this.TagEditList.setDivider((ColorDrawable)this.getResources().getDrawable(R.drawable.green____ing)); 
		this.TagEditList.setDividerHeight(2); 
		System.gc();
		//シン・ＳafeListDataCopy--------------------------------------------------
		this.arys = new ArrayList<ContentValues>();
		// Arrays.asList throws on a null array, so the subclass has to set aryList first.
		this.arys.addAll(Arrays.asList(this.aryList));
		if(this.TagEditList!=null){
			// The layout passed to ArrayAdapter follows rowType; getView inflates its own rows
			// with the same mapping.
			this.adp = new BaseAdaptor(
					this.getActivity() ,
					this.rowType==rowTypes.regular  ? R.layout.row_detail : this.rowType== rowTypes.checked  ? R.layout.row_detail_check : R.layout.row_complex ,
					arys);
			this.adp._parent=this;
			this.adp.rowType=this.rowType;
			this.adp.useLongPressFlag = this.useLongPressFlag;
			if(this.menuItems!=null)    this.adp.menuItems = this.menuItems;
			// Null or empty keys keep the adapter defaults "name" and "count".
			if(this.mainItem!=null && !this.mainItem.equals(""))    this.adp.mainItem = this.mainItem;
			if(this.countItem!=null && !this.countItem.equals(""))    this.adp.countItem = this.countItem;

			this.TagEditList.setAdapter(this.adp);
		}
		// These header areas are made clickable with no listener so they consume taps instead of
		// letting them reach views underneath.
		this.hyakki = (LinearLayout)this.getActivity().findViewById(R.id.hyakki);
		this.hyakki.setClickable(true);
		this.hyakki.setOnClickListener(null); //クリックリスナ空っぽ

		this.header_stripe = (LinearLayout)this.getActivity().findViewById(R.id.header_stripe);
		this.header_stripe.setClickable(true);
		this.header_stripe.setOnClickListener(null); //クリックリスナ空っぽ
		this.header_fill = (TextView)this.getActivity().findViewById(R.id.header_fill);
		this.header_fill.setClickable(true);
		this.header_fill.setOnClickListener(null); //クリックリスナ空っぽ
		this.header_fill.setVisibility(View.GONE);

		this.lblHeader  = (TextView)this.getActivity().findViewById(R.id.lblHeader);
		this.lblNotice = (TextView)this.getActivity().findViewById(R.id.lblNotice);
		this.lblTitle = (TextView)this.getActivity().findViewById(R.id.lblTitle);
		this.lblNoticing = (LinearLayout)this.getActivity().findViewById(R.id.lblNoticing);

		this.lblHeader.setText("----");
		this.lblNotice.setText("<><><>");

		this.lblNotice.setClickable(true);
		this.lblNotice.setOnClickListener(null); //クリックリスナ空っぽ
		this.lblHeader.setClickable(true);
		this.lblHeader.setOnClickListener(null); //クリックリスナ空っぽ

		this.btnEdit = (Button)getActivity().findViewById(R.id.btnEditT);
		this.btnNew = (Button)getActivity().findViewById(R.id.btnNew);
		this.btnBack = (ImageButton)getActivity().findViewById(R.id.btnBackT);
		this.btnClear = (Button)getActivity().findViewById(R.id.btnClear);
		this.btnEdit.setOnClickListener(this);
		this.btnNew.setOnClickListener(this);
		this.btnBack.setOnClickListener(this);
		this.btnBack.setEnabled(true);
		this.btnClear.setOnClickListener(this);
		// Labels come from resources and don't follow the ids: btnEditT reads close, btnNew reads
		// delete and btnClear reads EditNew, while onClick still routes by id.
		this.btnEdit.setText(getResources().getString(R.string.close));
		this.btnNew.setText(getResources().getString(R.string.delete));
		this.btnClear.setText(getResources().getString(R.string.EditNew));

		this.btnRECOMMENDED = (Button)getActivity().findViewById(R.id.btnRECOMMEND);
		this.btnRECOMMENDED.setVisibility(View.GONE);
		this.btnRECOMMENDED.setClickable(false);
		this.btnRECOMMENDED.setOnClickListener(null); //クリックリスナ空っぽ
		this.btnSite = (ImageButton)getActivity().findViewById(R.id.btnSite);
		this.btnGroup = (ImageButton)getActivity().findViewById(R.id.btnGroup); 
		this.btnSite.setVisibility(View.GONE);
		this.btnGroup.setVisibility(View.GONE);

		// An empty list has nothing to delete, so the button labelled delete is hidden.
		if(this.aryList.length<1){
			this.btnNew.setVisibility(View.INVISIBLE);
		}
		// Assumes header_stripe's children use LinearLayout.LayoutParams; the last child's right
		// margin is fixed at 2 pixels.
		final LayoutParams params = (LayoutParams) header_stripe.getChildAt(header_stripe.getChildCount()-1).getLayoutParams();
		params.rightMargin= 2;
		header_stripe.getChildAt(header_stripe.getChildCount()-1).setLayoutParams(params);
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Decoding at the default 160 dpi density makes the width independent of the device
		// density; for example, a 60-pixel image adds 30 pixels to the first child's margin below.
		bmpFactoryOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		final Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.btnsite_on, bmpFactoryOptions);
		final int img_width = bm.getWidth();
		if(this.backRightMargin){
			final LayoutParams params2 = (LayoutParams) header_stripe.getChildAt(0).getLayoutParams();
			params2.rightMargin= params2.rightMargin + (img_width/2);
			header_stripe.getChildAt(0).setLayoutParams(params2);
		}
		
	}


	/** 行のオブジェクトを差し替える。
	 * @param pos 既存のオブジェクトの位置
	 * @param oldObj 古いオブジェクト
	 * @param newObj 新しく見せ替えるオブジェクト
	 */
	protected void reWriteRow(int pos,ContentValues oldObj,ContentValues newObj)
	{
		// Removal matches by object; the new object then takes index pos. invalidateViews makes
		// rows already on screen redraw.
		this.adp.remove(oldObj);
		this.adp.insert(newObj,pos);
		this.adp.notifyDataSetChanged();
		this.TagEditList.invalidateViews();
	}

	/**
	 * アダプタの要素を全削除して、配列の要素を加える。ID配列も返す。
	 */
	protected int[] resetADPS(ContentValues[] aryList)
	{
		// Walks this.aryList, re-adding each row to the adapter in order and collecting its "id",
		// with -9999 for rows that lack one; for example, ids 5, none and 7 give [5,-9999,7].
		// swapRow passes this result to reOrderRows.
		int[] result = new int[aryList.length];
		this.adp.clear();
		for(int i=0;i < this.aryList.length;i++){
			result[i] = this.aryList[i].containsKey("id") ? this.aryList[i].getAsInteger("id") : -9999;
			this.adp.add(this.aryList[i]);
		}
		return result;
	}

	protected void notifyADPS()
	{
		// notifyDataSetChanged makes the adapter rebind, and invalidateViews forces rows already
		// on screen to redraw.
		this.adp.notifyDataSetChanged();
		this.TagEditList.invalidateViews();
	}

	protected void notifyADPSDataSetChanged()
	{
		// Same two refresh steps as notifyADPS.
		this.adp.notifyDataSetChanged();
		this.TagEditList.invalidateViews();

	}

	//--------------------------------------------------------------------------
	protected void setSelectionPosition(int pos,int top)
	{
		// Negative values are ignored, so an offset above the list's top edge can't be stored
		// through this method.
		if(pos>=0 && top>=0){
			this.FirstVisiblePosition=pos;
			this.FirstVisiblePositionTop = top;
		}
	}

	//--------------------------------------------------------------------------
	protected abstract void onBtnCloseClick(View caller);

	protected abstract void onBtnNewClick(View caller);
	protected abstract void onBtnClearClick(View caller);
	protected abstract void onBtnEditClick(View caller);
	/// 「戻る」ボタン押下時コールバックメソッド
	protected void onBtnBackClick(View caller)
	{
		// The default back action unloads everything through the activity; subclasses may override
		// it.
		this.main.unloadAll(); 
	};

	/**
	 * Thin adapter wrappers: they don't touch aryList or redraw, so callers follow them with
	 * notifyADPS.
	 */
	protected void removeFromADP(ContentValues obj){this.adp.remove(obj);}

	protected void insertADP(ContentValues obj,int pos){this.adp.insert(obj, pos);}


	abstract protected void editRow(int pos);
	abstract protected void deleteRow(int id,ContentValues xVal);
	abstract protected void swapOriginalRows(int id1,int id2);
	abstract protected void onLongClicked(int whichButton,int pos,ContentValues xVal, mode EM);
	abstract protected int setCellColor(int pos, ContentValues xVal);
	abstract protected void linkingRow(int id1,Boolean bInsert);
	abstract protected void reOrderArray(ContentValues[] ary);
	abstract protected void reOrderRows(int[] idAry);

	/**
	 * Hook checked by setCheckMark; returning false means no new click listener is set on the
	 * check mark.
	 */
	protected Boolean getRowClickability(ContentValues xVal, int pos, mode EM){ return true;}

	/**
	 * The default returns the shared menu, or null when it is null or empty; null suppresses the
	 * long-press menu for that row.
	 */
	protected String[] setMenuItems(String[] menuItems,ContentValues xVal, int pos){

		if(menuItems==null) {return null;}
		if(menuItems.length <1){return null;}
		return menuItems;
	}


	protected BaseAdaptor adp = null;
	//------------------------------------------------------------------

	private class BaseAdaptor extends ArrayAdapter<ContentValues>  implements OnClickListener {
		private LayoutInflater inflator;
		public BaseView _parent;
		/**
		 * ArrayAdapter keeps the list it was given, and setAryList points this at the same list,
		 * so the adapter's remove and insert show up here.
		 */
		private ArrayList<ContentValues> _aryList = new ArrayList<ContentValues>();
		public rowTypes rowType= rowTypes.regular;
		public Boolean useLongPressFlag = false;
		public String[] menuItems = null;
		public String mainItem = "name";
		public String countItem = "count";
		/**
		 * Raw offset of the default zone in milliseconds, ignoring daylight saving; it is added to
		 * RegDate times.
		 */
		private int tzOffset;



		public BaseAdaptor(Context context,int textViewResourceId, ArrayList<ContentValues> objects) {
			super(context, textViewResourceId, objects);
			this.inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.setAryList(objects);
			this.tzOffset = TimeZone.getDefault().getRawOffset();
		}

		/**
		 * Runs on Yes in the delete dialog: drops xTmp from the adapter and passes its id to
		 * deleteRow. A row without "id" stays in place and deleteRow isn't called, but xTmp is
		 * still cleared and the deleted message is still shown.
		 */
		private void removeList(){
			int xvID = -9999;
			ContentValues xVal = this._parent.xTmp;
			if(xVal.containsKey("id")){
				xvID = xVal.getAsInteger("id");
				this.remove(xVal);                
				this._parent.deleteRow( xvID, xVal);
			}
			this._parent.xTmp = null;
			this._parent.main.msgbox(BaseView.this.msgDeletedID);
		}

		private CheckedTextView setCheckMark(CheckedTextView view,ContentValues xVal, int pos , mode EM)
		{
			Boolean checked = false;
			// Any value other than "0" counts as checked; a missing key means unchecked.
			if(xVal.containsKey("checked")) checked = xVal.getAsString("checked").equals("0") ? false : true ; 
			if(checked){
				view.setCheckMarkDrawable(R.drawable.check_black_on     );   
			} else {
				view.setCheckMarkDrawable(R.drawable.check_off        );   
			}
			view.setChecked(checked);   
			// The tag carries the row index for the click listeners below and for the long-press
			// handler in getView.
			view.setTag(pos);
			view.setClickable(true);
			// Tapping a checked row calls linkingRow(pos,false), and tapping an unchecked one
			// calls linkingRow(pos,true).
			if(getRowClickability(xVal,pos,EM)){
				if(checked){
					view.setOnClickListener( new OnClickListener(){
						public void onClick(View v){
							int pos = (Integer)v.getTag();
							_parent.linkingRow(pos, false);
						}
					});
				} else {
					view.setOnClickListener( new OnClickListener(){
						public void onClick(View v){
							int pos = (Integer)v.getTag();
							_parent.linkingRow(pos, true);
						}
					});
				}
			}
			return view;
		}

		/**
		 * Builds or reuses one row view, fills its text, sets the buttons for EditMode and wires
		 * clicks; positions past the list get a hidden row.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView labelTitle = null;
			CheckedTextView textCheckedbox = null;
			LinearLayout textbox = null;
			ImageButton btnDel = null;
			ImageButton btnUp = null;
			ImageButton btnDown = null;
			View convertView2 = convertView;
			LinearLayout buttonLayout = null;
			rowViewHolder holder = new rowViewHolder();

			// An index at or past the row count falls through to the hidden placeholder branch at
			// the end.
			if(position < this._aryList.size() ){
				//Inflating the layout
				if(convertView2==null){

					// Defaults to the checked layout; regular and complex override it, matching
					// the choice made in onStart.
					int idResID = R.layout.row_detail_check;
					if(this.rowType== rowTypes.regular) {
						idResID = R.layout.row_detail;
					} else if(this.rowType!= rowTypes.checked){
						idResID = R.layout.row_complex;
					} 
					convertView2 = this.inflator.inflate( idResID, null);
					// Regular and complex rows have the button bar, with regular using the text
					// box and labelTitle and complex using the check box. Checked rows have only
					// the check box, so every other holder field is null.
					if(this.rowType== rowTypes.regular || this.rowType== rowTypes.complex ){
						if(this.rowType== rowTypes.regular){
							textbox =  (LinearLayout)convertView2.findViewById(R.id.textboxxxx); 
						} else {
							textCheckedbox = (CheckedTextView)convertView2.findViewById(R.id.text1); 
						}

						buttonLayout   =  (LinearLayout) convertView2.findViewById(R.id.ButtonLayout);
						btnDel =  (ImageButton) convertView2.findViewById(R.id.btnDel);
						btnUp =  (ImageButton) convertView2.findViewById(R.id.btnUp);
						btnDown =  (ImageButton) convertView2.findViewById(R.id.btnDown);
						labelTitle =  (TextView) convertView2.findViewById(R.id.labelTitle); 
						holder.textbox = textbox;
						holder.btnDel = btnDel;
						holder.btnUp = btnUp;
						holder.btnDown = btnDown;
						holder.labelTitle = labelTitle;
						holder.textCheckedbox = textCheckedbox;
						holder.buttonLayout = buttonLayout;
					} else {
						textCheckedbox = (CheckedTextView)convertView2.findViewById(R.id.text1); 
						holder.textbox = null;
						holder.btnDel = null;
						holder.btnUp = null;
						holder.btnDown = null;
						holder.labelTitle = null;
						holder.buttonLayout = null;
						holder.textCheckedbox = textCheckedbox;
					}
					convertView2.setTag(holder);
				} else if(convertView2.getId() != R.id.row_detail ){
					if(convertView2.getId() != R.layout.row_detail_check ){
						if(convertView2.getId() != R.id.row_complex ){
							int idResID = R.layout.row_detail_check;
							if(this.rowType== rowTypes.regular) {
								idResID = R.layout.row_detail;
							} else if(this.rowType!= rowTypes.checked){
								idResID = R.layout.row_complex;
							} 
							convertView2 = this.inflator.inflate( idResID, null);
							if(this.rowType== rowTypes.regular || this.rowType== rowTypes.complex ){
								if(this.rowType== rowTypes.regular){
									textbox =  (LinearLayout)convertView2.findViewById(R.id.textboxxxx); 
								} else {
									textCheckedbox = (CheckedTextView)convertView2.findViewById(R.id.text1); 
								}

								buttonLayout   =  (LinearLayout) convertView2.findViewById(R.id.ButtonLayout);
								btnDel =  (ImageButton) convertView2.findViewById(R.id.btnDel);
								btnUp =  (ImageButton) convertView2.findViewById(R.id.btnUp);
								btnDown =  (ImageButton) convertView2.findViewById(R.id.btnDown);
								labelTitle =  (TextView) convertView2.findViewById(R.id.labelTitle); 
								holder.textbox = textbox;
								holder.btnDel = btnDel;
								holder.btnUp = btnUp;
								holder.btnDown = btnDown;
								holder.labelTitle = labelTitle;
								holder.textCheckedbox = textCheckedbox;
								holder.buttonLayout = buttonLayout;
							} else {
								textCheckedbox = (CheckedTextView)convertView2.findViewById(R.id.text1); 
								holder.textbox = null;
								holder.btnDel = null;
								holder.btnUp = null;
								holder.btnDown = null;
								holder.labelTitle = null;
								holder.buttonLayout = null;
								holder.textCheckedbox = textCheckedbox;
							}
							convertView2.setTag(holder);
						} else {  //now: R.id.row_complex
							convertView2.setVisibility(View.VISIBLE);
							holder = (rowViewHolder) convertView2.getTag();
							textbox = holder.textbox;
							btnDel = holder.btnDel;
							btnUp = holder.btnUp;
							btnDown = holder.btnDown;
							labelTitle = holder.labelTitle;
							textCheckedbox = holder.textCheckedbox;
							buttonLayout = holder.buttonLayout;
						}
					} else { //now:  R.layout.row_detail_check;
						convertView2.setVisibility(View.VISIBLE);
						holder = (rowViewHolder) convertView2.getTag();
						textbox = holder.textbox;
						btnDel = holder.btnDel;
						btnUp = holder.btnUp;
						btnDown = holder.btnDown;
						labelTitle = holder.labelTitle;
						textCheckedbox = holder.textCheckedbox;
						buttonLayout = holder.buttonLayout;
					}
				} else {  //now: R.id.row_detail
					convertView2.setVisibility(View.VISIBLE);
					holder = (rowViewHolder) convertView2.getTag();
					textbox = holder.textbox;
					btnDel = holder.btnDel;
					btnUp = holder.btnUp;
					btnDown = holder.btnDown;
					labelTitle = holder.labelTitle;
					textCheckedbox = holder.textCheckedbox;
					buttonLayout = holder.buttonLayout;
				}

				convertView2.setVisibility(View.VISIBLE);
				final ContentValues xVal = this._aryList.get(position);
				if(textbox!=null || textCheckedbox!= null){
					// Text is built as title, then count in parentheses, then a registration line;
					// for example, name Curry and count 3 give "Curry(3)".
					final StringBuffer line = new StringBuffer("");
					if(this.mainItem!=null && !this.mainItem.equals("")){
						if(xVal.containsKey(this.mainItem) && xVal.getAsString(this.mainItem)!=null){
							line.append(xVal.getAsString(this.mainItem));
						}
					}

					if(this.countItem!=null && !this.countItem.equals("")){
						if(xVal.containsKey(this.countItem)){
							String strCount = xVal.getAsString(this.countItem);
							if(!strCount.equals("")) line.append("(" + strCount + ")");
						}
					}

					// RegDate may use slashes, which become dashes to fit yyyy-MM-dd HH:mm; the
					// raw zone offset is then added, so 10:00 shows as 19:00 at a +9 hour offset.
					// xID records the step reached for the log, and a failure just leaves the date
					// out.
					if(xVal.containsKey("RegDate") && xVal.getAsString("RegDate")!=null){
						int xID = 1;
						try{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							xID = 2;
							Date dt = sdf.parse(xVal.getAsString("RegDate").replace("/", "-"));
							xID = 3;
							dt = new Date(dt.getTime()+ this.tzOffset);
							xID = 4;
							final String strDate = sdf.format(dt);
							xID = 5;
							line.append( (BaseView.this.ja ? "\n登録日時:" : "\nReg:" ));
							xID = 6;
							line.append(strDate);
						}catch(Exception e){
							Log.e("BaseView/GetView",
									String.format("RegDate Parse Error Phase=%d,%s",
											xID,xVal.getAsString("RegDate")));
						}
					}

					// Regular rows show the text in labelTitle with titleText_color; other types
					// show it in the check box.
					if(this.rowType == rowTypes.regular){
						labelTitle.setText(line.toString());
						labelTitle.setTextColor(BaseView.this.titleText_color);  
					} else {
						textCheckedbox.setText(line.toString());
					}
				}

				// In Listing the row buttons are hidden; checked rows have no buttons to hide.
				if(BaseView.this.EditMode == mode.Listing){
					if(this.rowType != rowTypes.checked){
						btnDel.setVisibility(View.INVISIBLE);
						btnUp.setVisibility(View.GONE);
						btnDown.setVisibility(View.GONE);
					}
					if(this.rowType == rowTypes.complex){
						if(null!=buttonLayout) buttonLayout.setVisibility(View.GONE);
					}
				} else if (BaseView.this.EditMode == mode.Deleting &&  this.rowType!= rowTypes.checked ){
					btnDel.setVisibility(View.VISIBLE);
					btnDel.setImageDrawable( getResources().getDrawable(BaseView.this.ja?R.drawable.bm_delete : R.drawable.bm_delete_e)      );
					btnDel.setTag( this._aryList .get(position) );
					btnDel.setOnClickListener(this);
					btnUp.setVisibility(View.GONE);
					btnDown.setVisibility(View.GONE);
				} else if(this.rowType != rowTypes.checked){
					int idval = position == 0 ? View.INVISIBLE : View.VISIBLE;
					btnUp.setVisibility(idval);
					idval = position == this._aryList.size() -1   ? View.INVISIBLE : View.VISIBLE;
					btnDown.setVisibility(idval);
					btnUp.setOnClickListener(position == 0 ? null : this);
					btnDown.setOnClickListener( position == this._aryList.size() -1  ? null : this);
					btnUp.setTag(position);
					btnDown.setTag(position);
					btnDel.setVisibility(View.GONE);
				}
	
				// Checked and complex rows get their check mark redrawn in every mode.
				if( this.rowType != rowTypes.regular && textCheckedbox!=null)
					setCheckMark(textCheckedbox,xVal,position , BaseView.this.EditMode);
				// Only Listing gets tap and long-press handlers; other modes clear them so
				// recycled rows don't keep stale ones.
				if(BaseView.this.EditMode == mode.Listing ){
					if(this.rowType == rowTypes.regular){
						textbox.setTag(position);
						textbox.setClickable(true);
						textbox.setBackgroundDrawable( getResources().getDrawable(R.color.row_item_white) );
						textbox.setOnClickListener( new OnClickListener(){
							public void onClick(View v){
								int pos = (Integer)v.getTag();
								_parent.editRow(pos);
							}
						});
					}

					// A subclass may vary or suppress the menu per row.
					final String[] tmpMenuItems = BaseView.this.setMenuItems(this.menuItems, xVal, position);
					if(this.useLongPressFlag && tmpMenuItems != null){


						View targ = null;
						if(this.rowType != rowTypes.regular){
							targ = textCheckedbox;
						} else { //rowTypes.regular
							targ = textbox;
						}
						// The row position is read from the view tag at press time, set either by
						// setCheckMark or just above. The dialog title is the row's "title" value
						// or "menu", and the chosen index goes to onLongClicked with the mode
						// current at selection.
						targ.setOnLongClickListener( new OnLongClickListener(){
							public boolean onLongClick(View targView){
								final int pos = (Integer)targView.getTag();
								final String[] menuItems = tmpMenuItems;
								final AlertDialog.Builder builder = new AlertDialog.Builder(BaseView.this.getActivity());
								final ContentValues x = _aryList.get(pos);
								if(x.containsKey("title")){
									builder.setTitle(x.getAsString("title"));
								} else {
									builder.setTitle("menu");
								}
								builder.setCancelable(true);

								builder.setItems(menuItems, new AlertDialog.OnClickListener(){
									public void onClick(DialogInterface arg0, int whichButton) {	
										_parent.onLongClicked(whichButton,pos,x, BaseView.this.EditMode);
									}
								});
								builder.show();
								return true;
							}
						});
					}
				} else {
					if(textCheckedbox!=null){
						textCheckedbox.setOnClickListener(null);
						textCheckedbox.setOnLongClickListener(null);
					}
					if(textbox!=null){
						textbox.setOnClickListener(null);
						textbox.setOnLongClickListener(null);
					}
				}



				// The row background comes from the subclass's setCellColor.
				int resColor = this._parent.setCellColor(Color.WHITE,xVal);
				convertView2.setBackgroundColor(resColor);

			} else {
				//最後の行の直後にだすダミー
				if(position == this._aryList.size()){
					// The row at exactly the list size is hidden; an empty list inflates row_none
					// so that a view is still returned.
					if(position > 0){
						convertView2.setOnClickListener(null);
						convertView2.setVisibility(View.GONE);
					} else {
						convertView2 = this.inflator.inflate( R.layout.row_none , null);
						convertView2.setVisibility(View.GONE);
						convertView2.setOnClickListener(null);
					}
					convertView2.setBackgroundColor(Color.WHITE);  
				} else {
					convertView2.setVisibility(View.GONE);
					convertView2.setOnClickListener(null);
					convertView2.setBackgroundColor(Color.WHITE);  
				}
			}
			return convertView2;
		}



		@Override
		public void onClick(View v) 
		{
			// Handles the row buttons: delete opens a Yes/No confirmation that holds the row in
			// xTmp, and up and down move the tagged position.
			int i = v.getId();
			if(i==R.id.btnDel){

				ContentValues xVal = (ContentValues) v.getTag();
				this._parent.xTmp = xVal;
				final AlertDialog.Builder builder = new AlertDialog.Builder(this._parent.getActivity());
				// For example, a row named Curry gets the delete label followed by "(Curry)".
				final String nTitle =  getResources().getString(R.string.delete) +     (xVal.containsKey("name") ?  "(" + xVal.getAsString("name") + ")" : "");
				builder.setTitle(nTitle);
				builder.setMessage(getResources().getString(BaseView.this.msgDeleteID));
				builder.setIcon(R.drawable.error);
				builder.setPositiveButton("Yes", new AlertDialog.OnClickListener(){
					public void onClick(DialogInterface arg0, int whichButton) {
						removeList(); 
					}
				});
				builder.setNegativeButton("No", new AlertDialog.OnClickListener(){
					public void onClick(DialogInterface arg0, int whichButton) {
						_parent.xTmp = null;
					}
				});
				builder.create().show();

			} else if(i== R.id.btnUp ){
				int pos = (Integer)v.getTag();
				_parent.makeRowUp(pos);
			}else if(i== R.id.btnDown ){
				int pos = (Integer)v.getTag();
				_parent.makeRowDown(pos);
			}

		}


		public void setAryList(ArrayList<ContentValues> objects)
		{

			// Clears the previous list before switching to the new reference; the constructor
			// calls this with the same list it gave ArrayAdapter.
			this._aryList.clear();
			this._aryList=objects;
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}

	}

	/**
	 * リストの選択位置の要素を一つ上げる
	 * @param int pos リスト位置
	 */
	private void makeRowUp(int pos)
	{
		// Needs a row above and a pos inside aryList; for example, pos 3 swaps rows 3 and 2.
		if(pos>=1 && this.aryList.length >pos ){
			swapRow(pos, pos-1);
		}
	}
	/**
	 * リストの選択位置の要素を一つ下げる
	 * @param int pos リスト位置
	 */
	private void makeRowDown(int pos)
	{
		// Called from the down button, which getView disables on the last row.
		if(pos>=0 && this.aryList.length-1 >=pos ){
			swapRow(pos, pos+1);
		}

	}

	/**
	 * リストの選択位置の二つの要素を入れ替え、元データの要素も書き換え
	 * @param inFrom リスト位置1
	 * @param inTo リスト位置2
	 */
	private void swapRow(int inFrom,int inTo )
	{

		// Swaps the aryList entries first. When both rows carry a positive "list" value, the
		// adapter is updated by moving one item and swapOriginalRows gets the ids; otherwise the
		// adapter is rebuilt from aryList and reOrderRows gets the new id order. reOrderArray
		// always sees the swapped array.
		int tableIDFrom =(-9999) ;
		int tableIDTo =(-9999) ;

		if(inFrom>=0 && inTo >= 0 ){
			if( inFrom != inTo ){
				ContentValues wkVal = this.aryList[inFrom];
				int wkID1 = -9999;
				int wkID2 = -9999;
				if(this.aryList[inFrom].containsKey("list")) wkID1 = this.aryList[inFrom].getAsInteger("list");
				if(this.aryList[inTo].containsKey("list")) wkID2 = this.aryList[inTo].getAsInteger("list");
				this.aryList[inFrom] = this.aryList[inTo];
				this.aryList[inTo] = wkVal;



				if(wkID1 > 0 && wkID2 > 0 ){
					wkID1 =-9999;
					wkID2 =-9999;
					// Read after the swap, so tableIDFrom is the id now at inFrom.
					if(this.aryList[inFrom].containsKey("id")) wkID1 = this.aryList[inFrom].getAsInteger("id");
					if(this.aryList[inTo].containsKey("id")) wkID2 = this.aryList[inTo].getAsInteger("id");
					tableIDFrom=wkID1;
					tableIDTo=wkID2;
					// An adjacent swap is done by moving one item: with [A,B,C], inFrom 0 and inTo
					// 1 remove A and insert it at 1, giving [B,A,C]; inFrom 1 and inTo 0 move B to
					// the front the same way.
					if(inFrom + 1 == inTo){
						wkVal =  adp.getItem(inFrom);
						adp.remove(wkVal);
						adp.insert(wkVal, inTo );

					} else if (inFrom - 1 == inTo) { 
						wkVal  = adp.getItem(inFrom);
						adp.remove(wkVal);
						adp.insert(wkVal, inTo );
					} else {
						// Non-adjacent swaps rebuild the adapter from the already swapped array.
						resetADPS(this.aryList);
					}
					this.swapOriginalRows(tableIDFrom, tableIDTo);

					this.reOrderArray(this.aryList);
				} else {
					this.reOrderRows(this.resetADPS(this.aryList));
					this.reOrderArray(this.aryList);
				}
				this.notifyADPS(); 
			}
		}
	}


	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById; fields stay null
	 * for views that a layout lacks.
	 */
	private static class rowViewHolder {
		LinearLayout textbox;
		ImageButton btnDel;
		ImageButton btnUp;
		ImageButton btnDown;
		TextView labelTitle;
		CheckedTextView  textCheckedbox;
		LinearLayout buttonLayout;
	}


}
