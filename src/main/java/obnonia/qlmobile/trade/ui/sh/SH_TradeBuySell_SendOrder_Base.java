/*
 * Runs an order-entry form that buys or sells securities, with margin, collateral, exercise,
 * conversion and put-back variants chosen by mTradeBSType. Typing a six-digit code sends a code
 * query through app.tradeNet. Its reply fills in the name, market and a default price. Each price
 * edit then waits one quiet second and asks for the maximum quantity, whose reply sets the seek
 * bar range and the figure in m_txt_quantity_num. If the code query fails, the quote server is
 * asked instead and mHQHandler fills the same fields. Commit validates the inputs, shows a
 * summary, may step through the notice stored in mTradeTS_19, then sends the order.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.config.QueryTag;
import obnonia.qlmobile.config.tag_Trade_TS_Item;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.tag_Trade_TS;
import obnonia.qlmobile.ui.DialogUtil;

public class SH_TradeBuySell_SendOrder_Base extends SH_TradeBuySell_Base
{
	/**
	 * Zero means a plain buy or sell; a positive value replaces the buy/sell code in orders and
	 * quantity queries, and picks the labels, summary text and quantity figure for that business
	 * type.
	 */
	public int mTradeBSType=0;

	/**
	 * 1 keeps the price row visible and sends orders at the typed price; 2 hides that row, shows
	 * the market-type spinner and sends market orders.
	 */
	public int mTradeType=1;
	/**
	 * Market-order code produced by mapTradeTypeValue; 0 means none chosen, which validateInput
	 * refuses while mTradeType is 2.
	 */
	public int mTradeTypeValue=0;
	/**
	 * Set to 1 or 2 from the position picked in the conversion/put-back spinner.
	 */
	public int mTradeType_QZ=1;
	/**
	 * Decided in onFinishInflate from the concrete class, before bindViews reads it for labels and
	 * the commit button colour.
	 */
	public int mSideType=1;//1买入、2卖出

	public int mStockCash_DY=-1;
	public int mMaxNum_DY=-1;
	/**
	 * When true, inflation and reset skip onInit; initFromKeepStock sets it.
	 */
	public boolean fromKeepStock=false;
	public int ownerViewType=0;//持股画面返回的页号

	/**
	 * Market of the current security, taken from the code-query reply or quote data; it selects
	 * the shareholder account and the spinner list, and autoRequestStock sets it to 0 before each
	 * lookup.
	 */
	public int mMarket=0;
	public int mMoney=1;
	public int mStockType=0;
	public double mJGBD=0.01;
	/**
	 * Step for the amount plus/minus buttons; the seek bar and quick buttons use a fixed step of
	 * 100 instead.
	 */
	public int m_amount_min=100;
	/**
	 * Holding row and account row passed in from the holdings screen; initFromKeepStock reads them
	 * through keys from app.columnKeyMap.
	 */
	public Map<String,String> keepStockDetail=new HashMap<String ,String >();
	public Map<String,String> keepStockInfo=new HashMap<String ,String >();

	/**
	 * Price bounds parsed from the code-query reply, 0.0 when the text does not parse.
	 */
	public Double mSTPrice_SH=0.0;
	public Double mDTPrice_SH=0.0;

	SH_TradeBuySell_StockBoard tradeStockboard;

	public TextView m_txt_account;
	public EditText m_edit_code;
	public TextWatcher mTextWatcher_Code;

	public TextView m_txt_name;
	public ImageButton m_btn_query;

	public TextView m_txt_trade_1;
	public TextView m_txt_trade_1_num;
	public TextView m_txt_trade_2;
	public TextView m_txt_trade_2_num;

	public TextView m_txt_quantity;
	public TextView m_txt_quantity_num;


	//下单委托
	public TextView m_label_trade_price;
	public Button m_button_trade_price_minus;
	public EditText m_edit_trade_price;
	public TextWatcher m_price_textwatcher;
	public Button m_button_trade_price_plus;

	//
	public TextView m_label_trade_amount;
	public Button m_button_trade_amount_minus;
	public EditText m_edit_trade_amount;
	public TextWatcher m_amount_textwatcher;
	public Button m_button_trade_amount_plus;

	//数量选择
	public TextView m_txt_amount_min;
	public TextView m_txt_amount_max;
	public SeekBar m_seek;

	//快捷方式
	public Button m_button_amount_lv1;
	public Button m_button_amount_lv2;
	public Button m_button_amount_lv3;
	public Button m_button_amount_lv4;
	public Button mPreButtonLv;

	//下单 重置
	public Button m_button_commit;
	public Button m_button_reset;

	public EditText m_edit_no;
	public ImageButton m_button_more_no;

	public Spinner m_spinner_trade_type;
	public Spinner m_spinner_trade_qz;
	public Button backButton;

	/**
	 * Set by setPrice from the last default price; the price watcher trims typed digits to this
	 * count, and the plus/minus buttons step by one unit at this precision.
	 */
	int mDotLen=0;//价格小数位数

	/**
	 * Set by setFunctionID; it selects the query and notice config, and ids 101, 102, 104 and 105
	 * chain a notice query after quote replies.
	 */
	int mFuncID=0;
	/**
	 * Loaded per function id; its query_id is what the query button opens.
	 */
	QueryTag m_tag_RZRQ_Query;
	/**
	 * Loaded per function id and may stay null, in which case every notice step is skipped.
	 */
	tag_Trade_TS_Item m_tag_Trade_TS_Item;
	/**
	 * Debounce timer for the quantity query, replaced on every accepted price edit.
	 */
	private Timer tm=null;
	/**
	 * Last default price worked out from quotes; fillPrice uses it when no price is given.
	 */
	String lastHQPrice;

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate()
	{
		// The side must be known first because bindViews picks labels and the commit button colour
		// from mSideType.
		super.onFinishInflate();
		Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "onFinishInflate");
		if( SH_TradeBuySell_SendOrder_Base.this instanceof SH_TradeBuySell_BuyOrder )
			mSideType=1;
		else
			mSideType=2;
		bindViews();
		if(!fromKeepStock)
		{
			onInit();
		}
	}

	public SH_TradeBuySell_SendOrder_Base(Context context)
	{
		super(context);
	}

	public SH_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Looks up each group of views only while its fields are still null. Calling it again
	 * therefore binds only what is still unbound, such as the conversion spinner once mTradeBSType
	 * is 64 or 9. The listener fields are read at call time, so initListeners must already have
	 * set them or the views get no handler.
	 */
	protected void bindViews()
	{
		if( m_txt_account==null )
		{
			m_txt_account=(TextView)findViewById(R.id.txt_account);
			// Starts with the account for market 1; the code-query reply later puts in the account
			// for the security's own market.
			String gddm = app.session.getShareholderAccount(1);
			if(gddm.length()>0)
				m_txt_account.setText(gddm);
		}

		if( m_edit_code==null&&m_txt_name==null )
		{
			m_edit_code=(EditText)findViewById(R.id.edit_code);
			// Both the automatic six-digit lookup and the Enter padding rely on handlers attached
			// to this field.
			m_edit_code.addTextChangedListener(mTextWatcher_Code);
			m_edit_code.setOnKeyListener(m_edit_KeyListener);
			m_txt_name=(TextView)findViewById(R.id.txt_name);
			m_btn_query=(ImageButton)findViewById(R.id.btn_query);
			m_btn_query.setOnClickListener(m_btn_query_Listener);
		}

		if( m_txt_trade_1==null&&m_txt_trade_1_num==null&&m_txt_trade_2==null&&m_txt_trade_2_num==null )
		{
			m_txt_trade_1=(TextView)findViewById(R.id.txt_trade_1);
			m_txt_trade_1_num=(TextView)findViewById(R.id.txt_trade_1_num);
			m_txt_trade_2=(TextView)findViewById(R.id.txt_trade_2);
			m_txt_trade_2_num=(TextView)findViewById(R.id.txt_trade_2_num);

		}

		if( m_txt_quantity_num==null )
		{
			m_txt_quantity=(TextView)findViewById(R.id.txt_quantity);
			m_txt_quantity_num=(TextView)findViewById(R.id.txt_quantity_num);
		}

		if( m_label_trade_price==null&&m_button_trade_price_minus==null&&m_edit_trade_price==null&&m_button_trade_price_plus==null )
		{
			m_label_trade_price=(TextView)findViewById(R.id.txt_trade_price);
			if(mSideType==2)
			{
				m_label_trade_price.setText("卖出价格：");
			}
			m_button_trade_price_minus=(Button)findViewById(R.id.button_trade_price_minus);
			m_button_trade_price_minus.setOnClickListener(m_button_trade_price_minus_Listener);
			m_edit_trade_price=(EditText)findViewById(R.id.edit_trade_price);
			m_edit_trade_price.addTextChangedListener(m_price_textwatcher);
			m_button_trade_price_plus=(Button)findViewById(R.id.button_trade_price_plus);
			m_button_trade_price_plus.setOnClickListener(m_button_trade_price_plus_Listener);
		}

		if( m_label_trade_amount==null&&m_button_trade_amount_minus==null&&m_edit_trade_amount==null&&m_button_trade_amount_plus==null )
		{
			m_label_trade_amount=(TextView)findViewById(R.id.txt_trade_amount);
			if( mSideType==2 )
			{
				m_label_trade_amount.setText("卖出数量：");
			}
			m_button_trade_amount_minus=(Button)findViewById(R.id.button_trade_amount_minus);
			m_button_trade_amount_minus.setOnClickListener(m_button_trade_amount_minus_Listener);
			m_edit_trade_amount=(EditText)findViewById(R.id.edit_trade_amount);
			m_edit_trade_amount.addTextChangedListener(m_amount_textwatcher);
			m_button_trade_amount_plus=(Button)findViewById(R.id.button_trade_amount_plus);
			m_button_trade_amount_plus.setOnClickListener(m_button_trade_amount_plus_Listener);
		}

		if( m_txt_amount_min==null&&m_txt_amount_max==null&&m_seek==null )
		{
			m_txt_amount_min=(TextView)findViewById(R.id.txt_amount_min);
			m_txt_amount_max=(TextView)findViewById(R.id.txt_amount_max);
			m_seek=(SeekBar)findViewById(R.id.seek);
			// The range stays 0 until a quantity reply or initFromKeepStock sets max to the
			// maximum divided by 100.
			m_seek.setMax(0);
			m_seek.setProgress(0);
			m_seek.setOnSeekBarChangeListener(m_seek_Listener);
			if( mSideType==2 )
			{
				TextView tv=(TextView)findViewById(R.id.txt_usable);
				tv.setText("可卖数量：");
			}

			m_button_amount_lv1=(Button)findViewById(R.id.button_amount_lv1);
			m_button_amount_lv2=(Button)findViewById(R.id.button_amount_lv2);
			m_button_amount_lv3=(Button)findViewById(R.id.button_amount_lv3);
			m_button_amount_lv4=(Button)findViewById(R.id.button_amount_lv4);

			// One shared handler tells the four quick buttons apart by object identity.
			View.OnClickListener ocl=button_amount_lv_Listener;
			m_button_amount_lv1.setOnClickListener(ocl);
			m_button_amount_lv2.setOnClickListener(ocl);
			m_button_amount_lv3.setOnClickListener(ocl);
			m_button_amount_lv4.setOnClickListener(ocl);
		}

		if( m_button_commit==null&&m_button_reset==null )
		{
			m_button_commit=(Button)findViewById(R.id.button_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
			if( mSideType==1 )
			{
				m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
				m_button_commit.setText("买  入");
			}
			else if( mSideType==2 )
			{
				m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
				m_button_commit.setText("卖  出");
			}
			m_button_reset=(Button)findViewById(R.id.button_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}

		if( m_edit_no==null&&m_button_more_no==null )
		{
			m_edit_no=(EditText)findViewById(R.id.edit_no);
			m_edit_no.setOnKeyListener(m_edit_KeyListener);
			m_button_more_no=(ImageButton)findViewById(R.id.btn_more_no);
			m_button_more_no.setOnClickListener(m_button_more_no_Listener);
		}

		// Only conversion and put-back types get this extra spinner, which starts at its first
		// item.
		if( (mTradeBSType==64||mTradeBSType==9)&&m_spinner_trade_qz==null )
		{
			m_spinner_trade_qz=(Spinner)findViewById(R.id.spinner_trade_qz_type);
			ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(context, R.array.sh_trade_qz_style, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_qz.setAdapter(adapter);
			m_spinner_trade_qz.setOnItemSelectedListener(m_spinner_trade_qz_Listener);
			m_spinner_trade_qz.setSelection(0);
		}

	}

	/**
	 * Creates every handler object that bindViews attaches. It must run before bindViews, since
	 * assigning a field later does not reach views that are already bound.
	 */
	protected void initListeners()
	{
		m_spinner_trade_qz_Listener=new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if( pos==0 ) mTradeType_QZ=1;
				else if( pos==1 ) mTradeType_QZ=2;
				Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "mTradeType_QZ = " + mTradeType_QZ + ", " + pos);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		};
		m_spinner_trade_type_Listener=new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// The position maps to a code that depends on the market; for example, position 1
				// on a market other than 2 or 4 gives 6.
				mTradeTypeValue=mapTradeTypeValue(pos, mMarket);
				Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "mTradeTypeValue = " + mTradeTypeValue + ", " + pos);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		};
		m_spinner_trade_type_Reset_Listener=new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// The placeholder list shown before a code lookup always leaves the type unset, so
				// commit is refused until a market list is loaded and an item is picked.
				mTradeTypeValue=0;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		};


		// 拖动条
		m_seek_Listener=new SeekBar.OnSeekBarChangeListener()
		{

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

				// One seek step is 100 shares, so progress 3 becomes 300. Changes made in code by
				// the quick buttons and by reset arrive here too, because fromUser is ignored.
				int val=progress*100;
				m_edit_trade_amount.setText(String.valueOf(val));

			}

		};

		button_amount_lv_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				int num=0;
				try
				{
					// The maximum may be shown as a decimal, so a failed int parse falls back to
					// truncating a double.
					num=Integer.parseInt(m_txt_amount_max.getText().toString() );
				} catch(Exception e)
				{
					num=(int)Double.parseDouble(m_txt_amount_max.getText().toString() );
				}
				if( num>0 )
				{
					int ret=0;
					if( v==m_button_amount_lv1 )
					{
						// Each fraction is rounded up to the next hundred. For a maximum of 1050:
						// lv1 gives 262, then 300; lv2 gives 525, then 600; lv3 gives 787, then
						// 800; lv4 keeps 1050.
						ret=num/4;
						if( (ret%100)>0 )
							ret=(ret/100+1)*100;
					}
					else if( v==m_button_amount_lv2 )
					{
						ret=num/2;
						if( (ret%100)>0 )
							ret=(ret/100+1)*100;
					}
					else if( v==m_button_amount_lv3 )
					{
						ret=num*3/4;
						if( (ret%100)>0 )
							ret=(ret/100+1)*100;
					}
					else if( v==m_button_amount_lv4 )
					{
						ret=num;
					}

					Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "num = " + num + ", ret = " + ret);
					// Only the button pressed last keeps the highlighted background.
					if( mPreButtonLv!=null )
						mPreButtonLv.setBackgroundResource(R.drawable.sh_trade_check_n);
					v.setBackgroundResource(R.drawable.sh_trade_check_d);
					mPreButtonLv=(Button)v;
					// The amount is set through the seek listener, so it lands on whole hundreds:
					// 1050 becomes progress 10 and amount 1000. SeekBar also caps progress at its
					// max.
					m_seek.setProgress(ret/100);
				}
				else
				{
					Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "button_amount_lv_Listener->num<0!");
					m_seek.setProgress(0);
				}
			}

		};

		m_button_trade_price_minus_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				String str=m_edit_trade_price.getText().toString();
				if( str.length()>0 )
				{
					double vd=Double.parseDouble(str);
					// 按当前小数位数减去一个最小单位
					vd=((int)(vd*100000-Math.pow(10, 5-mDotLen)))/100000.0;
					String fmt=new String();
					if( mDotLen==2 )
					{
						fmt="0.00";
					}
					else if( mDotLen==3 )
					{
						fmt="0.000";
					}
					else if( mDotLen==4 )
					{
						fmt="0.0000";
					}
					// Stepping below zero is clamped to 0.
					if( vd<0 )
						vd=0;
					str=String.valueOf(vd);
					str=new DecimalFormat(fmt).format(vd);
					// setPrice recounts mDotLen from the formatted text, and its setText fires the
					// price watcher, which schedules the quantity query.
					setPrice(str);
				}
			}

		};

		m_button_trade_price_plus_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				String str=m_edit_trade_price.getText().toString();
				Logger.debugWithTag("price", "onClick str = " + str);
				if( str.length()>0 )
				{
					double vd=Double.parseDouble(str);
					// 按当前小数位数加上一个最小单位
					vd=((int)(vd*100000+Math.pow(10, 5-mDotLen)))/100000.0;
					String fmt=new String();
					if( mDotLen==2 )
					{
						fmt="0.00";
					}
					else if( mDotLen==3 )
					{
						fmt="0.000";
					}
					else if( mDotLen==4 )
					{
						fmt="0.0000";
					}
					str=String.valueOf(vd);
					str=new DecimalFormat(fmt).format(vd);
					setPrice(str);
				}
			}

		};

		m_button_trade_amount_minus_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				String str=m_edit_trade_amount.getText().toString();
				if( str.length()>0 )
				{
					int vc=0;
					try
					{
						vc=Integer.parseInt(str);
					} catch(Exception e)
					{
						vc=(int)Double.parseDouble(str);
					}
					if( vc<0 )
					{
						m_edit_trade_amount.setText(String.valueOf("0"));
					}
					else
					{
						// Steps down by m_amount_min and never below 0: 150 gives 50, and 80 gives
						// 0.
						vc-=m_amount_min;
						if( vc<0 )
							vc=0;
						m_edit_trade_amount.setText(String.valueOf(vc));
					}
				}
			}
		};

		m_button_trade_amount_plus_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				String str=m_edit_trade_amount.getText().toString();
				if( str.length()>0 )
				{
					int vc=0;
					try
					{
						vc=Integer.parseInt(str);
						int vca=Integer.parseInt(m_txt_amount_max.getText().toString());
					} catch(Exception e)
					{
						vc=(int)Double.parseDouble(str);
						int vca=(int)Double.parseDouble(m_txt_amount_max.getText().toString());
					}

					// Adds m_amount_min with no cap at the shown maximum; a decimal entry such as
					// 250.5 is truncated to 250 first, giving 350.
					vc+=m_amount_min;
					m_edit_trade_amount.setText(String.valueOf(vc));
				}
			}

		};

		m_button_commit_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				// Nothing is sent here; confirmOrder only opens the summary dialog, and its OK
				// button does the sending.
				if(!validateInput())return;
				confirmOrder();
			}

		};


		m_button_reset_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				// Inputs are cleared first; onInit then runs only for screens not opened from
				// holdings, which keep their preset state.
				clearInputs();
				if( !fromKeepStock )
				{
					onInit();
				}
			}

		};

		m_button_more_no_Listener=new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				// The margin activity is preferred when both hosts are present.
				if( app.mRR_TradeBuySellActivity!=null )
				{
					Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "m_button_more_no_Listener--->app.mRR_TradeBuySellActivity");
					app.mRR_TradeBuySellActivity.startMarginDetailQueryActivity(2);
				}
				else if( app.mTradeTabHost_RZRQ!=null )
				{
					Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "m_button_more_no_Listener--->app.mTradeTabHost_RZRQ");
					app.mTradeTabHost_RZRQ.openCreditQuery(2);
				}
			}

		};

		m_btn_query_Listener=new View.OnClickListener()
		{

			public void onClick(View v)
			{
				if( app.mTradeTabHost_RZRQ!=null )
				{
					Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "m_btn_query_Listener--->type = " + mFuncID + ", query_id = " + m_tag_RZRQ_Query.query_id);
					// Reads m_tag_RZRQ_Query, so setFunctionID must have loaded a query config
					// before this button is pressed.
					app.mTradeTabHost_RZRQ.openTradeQuery(mFuncID, m_tag_RZRQ_Query.query_id);
				}
			}

		};

		mTextWatcher_Code=new TextWatcher()
		{
			private CharSequence temp;//监听前的文本
			private int editStart;//光标开始位置
			private int editEnd;//光标结束位置
			private int bef_count=0;
			private int aft_count=0;

			public void afterTextChanged(Editable s)
			{
				editStart=m_edit_code.getSelectionStart();
				editEnd=m_edit_code.getSelectionEnd();
				// An edit is undone when the text held exactly six characters before it and temp
				// now reports more than six. The character just before the cursor is deleted, so
				// typing a seventh digit at the end removes index 6 to 7.
				if( temp.length()>6 )
				{
					if( bef_count==6 )
					{
						arg0Delete(s);
					}

				}
			}

			// 代码超过6位时删除刚输入的字符
			private void arg0Delete(Editable s)
			{
				s.delete(editStart-1, editEnd);
				int tempSelection=editStart;
				// setText re-enters this watcher with the trimmed text.
				m_edit_code.setText(s);
				m_edit_code.setSelection(tempSelection);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				bef_count=s.length();
				temp=s;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Logger.debugWithTag("TAG", "[TextWatcher][onTextChanged] bef_count = " + bef_count + ", before=" + before);
				// The lookup fires only on the edit that takes the text from under six characters
				// to exactly six, so changes inside a full code do not query again.
				if( bef_count<6  )
				{
					aft_count=s.length();
					if( aft_count==6 )
					{
						String code = s.toString();
						autoRequestStock(code);
					}
				}
			}

		};

		m_price_textwatcher=new TextWatcher()
		{

			public void afterTextChanged(Editable s)
			{
				String str=s.toString();
				int posDot=str.indexOf(".");
				// A dot in the first position is not treated as a decimal point.
				if( posDot>0 )
				{
					Logger.debugWithTag("dot", "afterTextChanged:posDot=" + posDot + ", m_price_dotLen = " + mDotLen);
					// Drops one digit beyond the allowed precision: with mDotLen 2, 10.505 has
					// three decimals, so index 5 is removed, giving 10.50. The early return is
					// needed because the delete re-enters this watcher, and that second pass
					// schedules the query for the trimmed text.
					if( (str.length()-posDot-1)>mDotLen )
					{
						Logger.debugWithTag("dot", "afterTextChanged:delete");
						s.delete(mDotLen+posDot+1, posDot+mDotLen+2);
						return;
					}
				}

				// Each accepted price edit restarts the one-second wait before the quantity query.
				scheduleAutoQuery();
				Logger.debugWithTag("price", "[TextWatcher][afterTextChanged]" + s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

		};

		m_amount_textwatcher=new TextWatcher()
		{

			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Logger.debugWithTag("amount", "[TextWatcher][onTextChanged]" + s);
			}

		};

	}

	/**
	 * Enter in the code field pads a one- to five-digit code with leading zeros, so 600 becomes
	 * 000600; the six-digit text then trips the code watcher, which starts the lookup. Enter in a
	 * non-empty number field requests the contract list. The key is consumed only in these two
	 * cases.
	 */
	View.OnKeyListener m_edit_KeyListener=new View.OnKeyListener()
	{

		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if( keyCode==KeyEvent.KEYCODE_ENTER )
			{
				if( v==m_edit_code )
				{
					String str=m_edit_code.getText().toString();
					Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "OnKeyListener 1, code = enter, str = " + str);
					if( str.length()<6&&str.length()>0 )
					{
						int num=Integer.parseInt(str);
						str=String.valueOf(num);
						String fmt_str="000000";
						str=new DecimalFormat(fmt_str).format(num);
						m_edit_code.setText(str);
						Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "OnKeyListener 2, code = enter, str = " + str);
						return true;
					}
				}
				else if( v==m_edit_no )
				{
					String str=m_edit_no.getText().toString();
					if( str.length()>0 )
					{
						Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "OnKeyListener, code = enter, str = " + str);
						requestStockInfo();
						return true;
					}
				}
			}
			return false;
		}

	};

	/**
	 * Empty hook called when a reply ends a busy request.
	 */
	public void onRequestDone()
	{
	};

	/**
	 * Empty hook run after inflation and after reset, unless fromKeepStock is set.
	 */
	public void onInit()
	{
	}

	/**
	 * Empty hook run at the end of initFromKeepStock.
	 */
	public void onKeepStockLoaded()
	{
	};

	/**
	 * Setting price and amount to 0 fires their watchers. The quantity query scheduled by the
	 * price change does nothing, because sendQueryMaxNumRequest ignores a price of exactly 0.
	 */
	public void clearInputs()
	{
		m_edit_trade_price.setText("0");
		m_edit_trade_amount.setText("0");
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_edit_no.setText("");
		//
		m_txt_amount_min.setText("0");
		m_txt_amount_max.setText("0");
		m_seek.setProgress(0);
		m_txt_quantity_num.setText("0");
		//
		if( mPreButtonLv!=null )
			mPreButtonLv.setBackgroundResource(R.drawable.sh_trade_check_n);
		mPreButtonLv=null;

		// The market-type spinner goes back to the placeholder list and reset listener, so
		// mTradeTypeValue returns to 0 and a new code lookup must load a market list before a type
		// can be chosen.
		if( mTradeType==2&&m_spinner_trade_type!=null )
		{
			m_spinner_trade_type=(Spinner)findViewById(R.id.spinner_trade_type);
			// 市价类型选择初始化
			ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(context, R.array.sh_trade_style_none, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_type.setAdapter(adapter);
			m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Reset_Listener);
			m_spinner_trade_type.setSelection(0);
		}

		if( (mTradeBSType==64||mTradeBSType==9)&&m_spinner_trade_qz!=null )
		{
			m_spinner_trade_qz.setSelection(0);
		}

		if( tradeStockboard!=null )
		{
			tradeStockboard.clear();
		}
	}

	protected void autoRequestStock(String zqdm)
	{
		if( zqdm.length()>0 )
		{
			Logger.debugWithTag("TAG", "autoRequestStock code=" + zqdm);
			// busy stays set until a reply handler calls resetBusy; for some function ids that
			// waits for the notice reply as well.
			busy=true;
			showProgress();
			// Cleared so that the reply, or the quote fallback, supplies the security's market.
			mMarket=0;
			app.tradeNet.setHandler(mTradeHandler);
			app.tradeNet.queryStatusByName(zqdm, 0);
		}
		else
		{
			Logger.errorWithTag("TAG", "autoRequestStock");
		}
	}

	/**
	 * Debounces price edits: any pending timer is cancelled and a new one waits one second. The
	 * task cancels itself on its first run, so the one-second period never repeats, and it queries
	 * only when the code has six characters. The task runs on the Timer's own thread, not on the
	 * UI thread.
	 */
	private int scheduleAutoQuery()
	{
		Logger.warnWithTag("SH_TradeBuySell_SendOrder_Base", "procAutoQueryMaxNum");
		if( tm!=null )
		{
			tm.cancel();
		}
		tm=new Timer();
		tm.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				cancel();
				int len=m_edit_code.getText().toString().length();
				if( len==6 )
				{
					sendQueryMaxNumRequest();
				}
			}
		}, 1000L, 1000L);
		return 0;
	}
	void sendQueryMaxNumRequest()
	{
		Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "sendQueryMaxNumRequest");
		String gddm = app.session.getShareholderAccount(mMarket);
		int market=mMarket;
		int money=mMoney;
		String sZqdm=m_edit_code.getText().toString();
		String sWtjg=m_edit_trade_price.getText().toString();
		// A price of exactly "0", as left by clearInputs, skips the query; any other text is sent
		// as typed.
		if( (sWtjg!=null)&&(sWtjg.equals("0")) )
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "sendQueryMaxNumRequest--->wtjg = 0!");
		}
		else
		{
			int mmlb=1;
			if( mSideType==2 )
			{
				//卖出
				mmlb=2;
			}
			// A business type replaces the plain buy (1) or sell (2) code, the same way sendOrder
			// does.
			if( mTradeBSType>0 )
				mmlb=mTradeBSType;
			app.tradeNet.setHandler(mTradeHandler);
			Logger.infoWithTag("SH_TradeBuySell_SendOrder_Base", "sendQueryMaxNumRequest--->gdzh = " + gddm + ", market = " + market + ", zqdm = " + sZqdm + ", wtjg = "
					+ sWtjg + ", mmlb = " + mmlb + ", money = " + money);
			if( mTradeType==2 )
			{
				DecimalFormat fh=new DecimalFormat("00");
				String ms=fh.format(mTradeTypeValue);
				// The reply reaches mTradeHandler, set as the handler just above; only the
				// market-order path also passes the market-type code.
				app.tradeNet.submitOrderExt(gddm, market, sZqdm, sWtjg, mmlb, money, mStockType, -1, mTradeTypeValue);
			}
			else
				app.tradeNet.submitOrder(gddm, market, sZqdm, sWtjg, mmlb, money, mStockType, -1);
		}
	}

	protected void sendOrder(int check)
	{
		Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "SendRequest");
		String gddm = app.session.getShareholderAccount(mMarket);
		int market=mMarket;
		String sZqdm=m_edit_code.getText().toString();

		String sWtjg= m_edit_trade_price.getText().toString();
		// validateInput has already rejected an empty or non-positive amount before this parse.
		int wtsl= Integer.parseInt(m_edit_trade_amount.getText().toString());
		int mmlb=1;
		if( mSideType==2 )
		{
			//卖出
			mmlb=2;
		}
		// busy is set before a branch is chosen; the reply handlers reset it.
		busy=true;
		showProgress();
		if( mTradeBSType>0 )
			mmlb=mTradeBSType;
		app.tradeNet.setHandler( mTradeHandler);
		if( 1==mTradeType )
		{
			// Business type 51 sends the number from m_edit_no with the order. Other orders carry
			// the notice flag only when the last notice reply set a nonzero tsbz.
			if( mmlb==51 )
			{
				String hygc=m_edit_no.getText().toString();
				app.tradeNet.submitOrderByNo( gddm, market, sZqdm, sWtjg, wtsl, mmlb, hygc );
			}
			else
			{
				if( mTradeTS_19!=null&&mTradeTS_19.tsbz!=0 )
				{
					app.tradeNet.submitOrderWithTs( gddm, market, sZqdm, sWtjg, wtsl, mmlb, mTradeTS_19.tsbz );
				}
				else
					app.tradeNet.submitOrder( gddm, market, sZqdm, sWtjg, wtsl, mmlb );
			}
		}
		else if( 2==mTradeType )
		{
			// Market orders send the type as two digits, so 4 becomes "04".
			DecimalFormat fh=new DecimalFormat("00");
			String ms=fh.format(mTradeTypeValue);
			app.tradeNet.submitMarketOrder( gddm, market, sZqdm, sWtjg, wtsl, mmlb, ms );
		}
	}

	/**
	 * Asks for the contract list with fixed arguments; mTradeHandler then picks the row whose
	 * number matches m_edit_no.
	 */
	public void requestStockInfo()
	{
		app.tradeNet.setHandler( mTradeHandler);
		app.tradeNet.queryContracts( "", "", 0, 0, 0, 500);
	}

	/**
	 * Clears mTradeTS_19 first so that fields from an earlier security are not reused before the
	 * reply refills them.
	 */
	public void queryTsInfo()
	{
		int market=mMarket;
		final String sZqdm=m_edit_code.getText().toString();
		mTradeTS_19.clear();
		app.tradeNet.setHandler( mTradeHandler);
		app.tradeNet.requestTsInfo(sZqdm, market);
	}

	/**
	 * Binds and shows the back button only on the first call.
	 */
	public void showBackButton()
	{
		if( backButton==null )
		{
			backButton=(Button)findViewById(R.id.button_back);
			backButton.setOnClickListener(m_button_back_Listener);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	public AdapterView.OnItemSelectedListener m_spinner_trade_qz_Listener;
	public View.OnClickListener button_amount_lv_Listener;
	public View.OnClickListener m_button_trade_price_minus_Listener;
	public View.OnClickListener m_button_trade_price_plus_Listener;
	public View.OnClickListener m_button_trade_amount_minus_Listener;
	public View.OnClickListener m_button_trade_amount_plus_Listener;
	public View.OnClickListener m_button_commit_Listener;
	public View.OnClickListener m_button_reset_Listener;
	public SeekBar.OnSeekBarChangeListener m_seek_Listener;
	public View.OnClickListener m_button_more_no_Listener;
	public View.OnClickListener m_button_back_Listener;
	public View.OnClickListener m_btn_query_Listener;

	//市价类型选择
	public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
	public AdapterView.OnItemSelectedListener m_spinner_trade_type_Reset_Listener;
	/**
	 * A null board is stored as given; clearInputs and the code-query reply check for null before
	 * using it.
	 */
	public void setStockBoard(SH_TradeBuySell_StockBoard sb)
	{
		if( sb==null )
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "StockBoard==null!");
		tradeStockboard=sb;
	}

	/**
	 * Falls back to lastHQPrice for null or empty input. It sets the text directly, so unlike
	 * setPrice it leaves mDotLen unchanged.
	 */
	void fillPrice(String priceStr)
	{
		String str;

		if( priceStr==null||(priceStr!=null&&priceStr.length()<=0) )
			str=lastHQPrice;
		else
			str=priceStr;

		m_edit_trade_price.setText(str);
	}

	public void initFromKeepStock()
	{
		Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "initFromKeepStock");
		if( keepStockDetail!=null&&keepStockDetail.size()>0 )
		{
			fromKeepStock=true;
			// A missing or non-numeric market falls back to market 1, because Integer.parseInt
			// throws NumberFormatException in both cases.
			String marketStr=keepStockInfo.get(app.columnKeyMap.get(7));
			int market;
			try
			{
				market=Integer.parseInt(marketStr);
			} catch(NumberFormatException e)
			{
				e.printStackTrace();
				market=1;
			}
			String gddm=app.session.getShareholderAccount(market);
			if( gddm.length()>0 )
				m_txt_account.setText(gddm);
			String code=keepStockDetail.get(app.columnKeyMap.get(8));
			// A six-digit code set here trips the code watcher and starts the lookup.
			m_edit_code.setText(code);
			String maxNum=keepStockDetail.get(app.columnKeyMap.get(22));
			m_edit_trade_amount.setText("0");
			m_txt_amount_min.setText("0");
			m_txt_amount_max.setText(maxNum==null?"0":maxNum);
			// The cast applies before the division: "1500.00" gives 1500, then 15 seek steps of
			// 100.
			m_seek.setMax((int)Double.parseDouble(maxNum==null?"0":maxNum)/100);
			m_seek.setProgress(0);
			onKeepStockLoaded();
		}
		else
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
		}
	}

	/**
	 * what 200 is a reply and arg1 names the request type; 201 is an error; 202, 203 and 204 are
	 * lock, timeout and disconnect.
	 */
	Handler mTradeHandler=new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 200:
				{
					if( msg.arg1==26 )
					{
						//最大可买
						TradeResponse resp = (TradeResponse) msg.obj;
						resp.moveToFirst();
						// Column 23 of the first row is the maximum; for example, 1050 gives a
						// seek range of 10 steps, and the amount is reset for the user to choose.
						int maxNum=resp.getInt(23);
						m_txt_amount_min.setText("0");
						m_txt_amount_max.setText(String.valueOf(maxNum));
						m_seek.setMax(maxNum/100);
						m_seek.setProgress(0);
						Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "seek max = " + maxNum + ", internal = " + m_amount_min);
						// The figure beside the quantity label depends on the business type:
						// column 25 for types 48 and 49, 26 for type 50, 27 for type 51, and 31
						// otherwise, shown as 0 when empty. For type 51 it is left alone once a
						// number has been entered, since the contract reply fills it instead.
						if( mTradeBSType==48||mTradeBSType==49 )
						{
							String maxKRED=resp.getString(25);
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "KRED = " + maxKRED);
							m_txt_quantity_num.setText(maxKRED);
						}
						else if( mTradeBSType==50 )
						{
							String debt=resp.getString(26);
							m_txt_quantity_num.setText(debt);
						}
						else if( mTradeBSType==51 )
						{
							String no=m_edit_no.getText().toString();
							if( no==null||no.length()<=0 )
							{
								String debt=resp.getString(27);
								m_txt_quantity_num.setText(debt);
							}
						}
						else
						{
							String MaxNum = resp.getString(31);
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "GML = " + MaxNum);
							if( MaxNum==null||(MaxNum!=null&&MaxNum.length()<=0) )
								MaxNum="0";
							m_txt_quantity_num.setText(MaxNum);
						}
						// For these function ids with notice config, busy stays set and the notice
						// query follows, and its reply clears busy; otherwise the request ends
						// here.
						if( mFuncID==101||mFuncID==102||mFuncID==104||mFuncID==105 )
						{
							if( m_tag_Trade_TS_Item!=null&&m_tag_Trade_TS_Item.ts_func_id>=0&&m_tag_Trade_TS_Item.ts_query_id>=0 )
								queryTsInfo();
						}
						else
						{
							resetBusy(false);
							onRequestDone();
						}
					}
					else if( msg.arg1==124 )
					{
						resetBusy(false);
						onRequestDone();
						TradeResponse resp = (TradeResponse) msg.obj;
						int iNum = resp.getRecordCount();
						// Scans every row for one whose column 10 equals the typed number; only
						// the first match is used.
						for( int i=0;i<iNum ;i++) {
							resp.moveToRow(i);
							if( resp.getString(10).equals(m_edit_no.getText().toString())) {
								String MaxNum = resp.getString(26);
								m_txt_quantity_num.setText(MaxNum);
								try {
									double num = Double.parseDouble(MaxNum);
								} catch(NumberFormatException e) {
									e.printStackTrace();
								}
								// The code is filled only when empty, and a six-digit code then
								// starts the lookup through the code watcher.
								if (m_edit_code.getText().toString().length() <= 0 ) {
									String code = resp.getString(8);
									m_edit_code.setText(code);
								}
								break;
							}
						}
					}
					else if( msg.arg1==134 )
					{
						resetBusy(false);
						onRequestDone();
						TradeResponse resp = (TradeResponse) msg.obj;
						resp.moveToFirst();
						String maxKRED=resp.getString(22);
						m_txt_quantity_num.setText(maxKRED);
					}
					else if( msg.arg1==20 )
					{
						//代码查询
						resetBusy(false);
						onRequestDone();
						TradeResponse resp = (TradeResponse) msg.obj;
						resp.moveToFirst();
						String stockname = resp.getString(9);
						m_txt_name.setText(stockname);

						// The market, money type and stock type from this reply are later passed
						// to the quantity query and the order.
						mMarket = resp.getInt(7);
						mMoney = resp.getInt(6);
						mStockType = resp.getInt(31);
						Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "msg.arg1==20--->m_StockType = "+mStockType);
						// In market-order mode the spinner gets the list for the security's market
						// (markets 2 and 4 use one list, all others the other) plus the live
						// listener, so mapTradeTypeValue sets mTradeTypeValue from then on.
						if( mTradeType==2&&m_spinner_trade_type!=null )
						{
							m_spinner_trade_type=(Spinner)findViewById(R.id.spinner_trade_type);
							ArrayAdapter<CharSequence> adapter;
							if( mMarket==2||mMarket==4 )
							{
								// 深圳市场
								adapter=ArrayAdapter.createFromResource(context, R.array.sh_trade_style_shenzhen, android.R.layout.simple_spinner_item);
							}
							else
							{
								// 上海市场
								adapter=ArrayAdapter.createFromResource(context, R.array.sh_trade_style_shanghai, android.R.layout.simple_spinner_item);
							}
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							m_spinner_trade_type.setAdapter(adapter);
							m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Listener);
							m_spinner_trade_type.setSelection(0);
						}
						String s_gddm_SHA=app.session.getShareholderAccount(mMarket);
						if( s_gddm_SHA.length()>0 )
							m_txt_account.setText(s_gddm_SHA);
						String stj=resp.getString(29);
						mSTPrice_SH= ValueUtils.parseDoubleOrZero(stj);
						String dtj=resp.getString(30);
						mDTPrice_SH= ValueUtils.parseDoubleOrZero(dtj);

						String str_price;
						// The default price tries the side's first quote column, then column 25,
						// then column 21. Text starting with "---" or "0.0" counts as no price;
						// the prefix test also matches text such as "0.05".
						if( mSideType==2 )
						{
							//卖出取买一价格
							str_price=resp.getString(40);
						}
						else
						{
							//取卖一价格
							str_price=resp.getString(50);
						}
						Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "sell1 = " + str_price);
						if( (str_price.startsWith("---")||str_price.startsWith("0.0")) )
						{
							//2.now
							str_price=resp.getString(25);
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "now = " + resp.getString(25));
							if( (str_price.startsWith("---")||str_price.startsWith("0.0")) )
							{
								//3.yest
								str_price=resp.getString(21);
								Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "yest = " + resp.getString(21));
							}
						}
						// Kept for fillPrice; setPrice fixes the decimal count, and its watcher
						// schedules the quantity query.
						lastHQPrice=str_price;
						setPrice(str_price);
						if( tradeStockboard!=null )
						{
							tradeStockboard.setTradeData(resp);
						}

						if( mFuncID==101||mFuncID==102||mFuncID==104||mFuncID==105 )
						{
							if( m_tag_Trade_TS_Item!=null&&m_tag_Trade_TS_Item.ts_func_id>=0&&m_tag_Trade_TS_Item.ts_query_id>=0 )
								queryTsInfo();
						}
						else
						{
							resetBusy(false);
							onRequestDone();
						}
					}
					else if( msg.arg1==19 )
					{
						//ts_19
						resetBusy(false);
						TradeResponse resp = (TradeResponse) msg.obj;
						resp.moveToFirst();
						// Stores the notice fields read later by sendOrder, handleTs and
						// showTsDialog. This reply clears busy but does not call onRequestDone.
						mTradeTS_19.zqdm=resp.getString(8);
						mTradeTS_19.tsbz=resp.getInt(20);
						mTradeTS_19.market=resp.getInt(7);
						mTradeTS_19.msg=resp.getString(19);
						mTradeTS_19.czlb=resp.getInt(21);
						mTradeTS_19.xysy=resp.getInt(22);
					}
					else if( msg.arg1==27 )
					{
						resetBusy(false);
						TradeResponse resp = (TradeResponse) msg.obj;
						resp.moveToFirst();

						// Column 10 holds the number shown to the user; the form is cleared right
						// after the dialog opens, so the next order starts blank.
						String content="委托编号：\n"+resp.getString(10);
						alertDialog=new AlertDialog.Builder( app.currentActivity )
								.setTitle("委托已发送")
								.setMessage(content)
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{

									public void onClick(DialogInterface dialog, int which)
									{
									}
								}).create();
						alertDialog.show();
						clearInputs();
					}
				}
				break;
				case 201:
				{
					// A failed code query falls back to the quote server: the same code goes out
					// in two slots, with high set to 1 and 2, and the reply goes to mHQHandler.
					// busy stays set until that reply arrives.
					if( msg.arg1==20 )
					{
						app.setHandler(mHQHandler);

						MailModels.ByteSlot[] requests = new MailModels.ByteSlot[2];
						requests[0] = new MailModels.ByteSlot();
						requests[0].high = 1;
						requests[0].first = m_edit_code.getText().toString();
						requests[1] = new MailModels.ByteSlot();
						requests[1].high = 2;
						requests[1].first = m_edit_code.getText().toString();
						NetRequests.sendStockQuery(app.mainNet, requests, 2);
					}
					else
					{
						handleError(msg);
						// For other failures msg.obj must be a String; the wrong-password text
						// sets app.passwordFirstPopup.
						String s = (String)msg.obj;
						if(s.compareTo("委托密码有误")==0)
						{
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", " PasswordFirstPopup = true");
							app.passwordFirstPopup = true;
						}
					}
				}
				break;
				case 202:
					handleLock(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 204:
				{
					handleDisconnect(msg);
				}
				break;
				default:
					break;
			}
			// Every message, handled or not, is also passed to the base Handler.
			super.handleMessage(msg);
		}

	};
	/**
	 * Notice state for the current security, created once and cleared by queryTsInfo before each
	 * request.
	 */
	tag_Trade_TS mTradeTS_19=new tag_Trade_TS();

	Handler mHQHandler=new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 100:
				{
					// An empty stock list ends the lookup with a not-found alert.
					if( app.stockList.size()<1 )
					{
						resetBusy(false);
						onRequestDone();
						DialogUtil.showAlert(context, "提示", "代码不存在！");
					}
					else
					{
						MarketData sz=null;
						// The loop returns early only when the list holds exactly one entry and it
						// is suspended; otherwise sz ends on the last entry, which is the one used
						// below.
						for( int i=0;i<app.stockList.size();i++ )
						{
							sz=app.stockList.get(i);
							if( sz.isSuspended()&&app.stockList.size()==1 )
							{
								resetBusy(false);
								onRequestDone();
								return;
							}
						}
						m_txt_name.setText(sz.extraInfo);
						m_txt_name.setTextColor(Color.rgb(0, 73, 164));
						Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "Hq   stockname = " + sz.extraInfo);
						mMarket=sz.marketType;
						String sellsq_str="0.00";
						// Buy starts from the first ask and sell from the first bid, then
						// closePrice, then openPrice, using the same "---"/"0.0" test as the
						// code-query reply.
						if( mSideType==1 )
						{
							//买入取卖一价格
							sellsq_str=PriceFormatter.formatPrice(sz.askQueue[0], 0, sz.timeScale);
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "Hq   sell1 = " + sellsq_str);
						}
						else if( mSideType==2 )
						{
							//卖出取买一价格
							sellsq_str=PriceFormatter.formatPrice(sz.bidQueue[0], 0, sz.timeScale);
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "Hq   buy1 = " + sellsq_str);
						}
						Logger.infoWithTag("SH_TradeBuySell_SendOrder_Base", "hq. m_edit_trade_price = " + m_edit_trade_price.getText().toString());
						if( (sellsq_str.startsWith("---")||sellsq_str.startsWith("0.0")) )
						{
							sellsq_str=PriceFormatter.formatPrice(sz.closePrice, 0, sz.timeScale);
							//2.now
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "now = " + sellsq_str);
							if( (sellsq_str.startsWith("---")||sellsq_str.startsWith("0.0")) )
							{
								//3.yest
								sellsq_str=PriceFormatter.formatPrice( sz.openPrice, 0, sz.timeScale);
								Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "yest = " + sellsq_str);
							}
						}
						lastHQPrice=sellsq_str;
						tradeStockboard.setHQData(sz);
						setPrice(sellsq_str);
						// Asks for the maximum quantity right away. Buy sends the price now in the
						// field with code 1, sell sends "0" with code 2, and the reply goes to
						// mTradeHandler.
						if( mSideType==1 )
						{
							// 买入
							String gddm = app.session.getShareholderAccount(sz.marketType); //当前市场对应的股东代码
							String wtgg=m_edit_trade_price.getText().toString();
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "zqdm = " + sz.marketCode + ", gdzh = " + gddm +", price = "+wtgg );
							app.tradeNet.setHandler(mTradeHandler);
							if( mTradeType==2 )
							{
								DecimalFormat fh=new DecimalFormat("00");
								String ms=fh.format(mTradeTypeValue);
								app.tradeNet.submitOrderExt(gddm, sz.marketType, sz.marketCode, wtgg, 1, mMoney, mStockType, -1, mTradeTypeValue);
							}
							else
								app.tradeNet.submitOrder(gddm, sz.marketType, sz.marketCode, wtgg, 1, mMoney, mStockType, -1);

						}
						else if( mSideType==2 )
						{
							//卖出
							String gddm = app.session.getShareholderAccount(sz.marketType); //当前市场对应的股东代码
							Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "zqdm = " + sz.marketCode + ", gdzh = " + gddm );
							app.tradeNet.setHandler(mTradeHandler);
							if( mTradeType==2 )
							{
								DecimalFormat fh=new DecimalFormat("00");
								String ms=fh.format(mTradeTypeValue);
								app.tradeNet.submitOrderExt(gddm, sz.marketType, sz.marketCode, "0", 2, mMoney, mStockType, -1, mTradeTypeValue);
							}
							else
								app.tradeNet.submitOrder(gddm, sz.marketType, sz.marketCode, "0", 2, mMoney, mStockType, -1);
						}
					}
				}
				break;
				case 102:
					handleError(msg);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The decimal count comes from the text itself: "10.50" has its dot at 2 in a length of 5,
	 * giving 2, while "12" or ".5" give 0. mDotLen is set before the text so the watcher trims
	 * against the new count rather than the old one.
	 */
	protected void setPrice(String str_price)
	{
		Logger.debugWithTag("dot", "setPrice");
		int len=str_price.length();
		int posDot=str_price.indexOf(".");
		Logger.debugWithTag("dot", "setPrice:posDot = " + posDot);
		if( posDot>0 )
		{
			mDotLen=len-posDot-1;
			Logger.debugWithTag("dot", "1setPrice:m_price_dotLen = " + mDotLen);
			m_edit_trade_price.setText(str_price);
		}
		else
		{
			mDotLen=0;
			Logger.debugWithTag("dot", "2setPrice:m_price_dotLen = " + mDotLen);
			m_edit_trade_price.setText(str_price);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a message and moves focus to
	 * that field. The code needs at least five characters, the price must be above 0, the amount
	 * must be an integer above 0, and market-order mode needs a chosen type. Only a full pass
	 * returns true.
	 */
	protected boolean validateInput()
	{
		boolean ret=false;
		int len=0;
		len=m_edit_code.getText().toString().length();
		if( len<5 )
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->zqdm<5");
			MessageHelper.showDialog(context, "证券代码不正确！");
			m_edit_code.requestFocusFromTouch();
		}
		else
		{
			String price="";
			price=m_edit_trade_price.getText().toString();
			if( price.length()<=0||(ValueUtils.parseFloatOrZero(price)<=0) )
			{
				Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->wtjg<=0");
				MessageHelper.showDialog(context, "价格不正确！");
				m_edit_trade_price.requestFocusFromTouch();
			}
			else
			{
				String numStr="";
				numStr=m_edit_trade_amount.getText().toString();
				if( numStr.length()<=0||(Integer.valueOf(numStr).intValue()<=0) )
				{
					Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
					MessageHelper.showDialog(context, "数量不正确！");
					m_edit_trade_amount.requestFocusFromTouch();
				}
				else
				{
					if( mTradeType==2&&mTradeTypeValue==0 )
					{
						Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->mTradeTypeValue=0");
						MessageHelper.showDialog(context, "请选市价类型！");
					}
					else
						ret=true;
				}
			}
		}
		return ret;
	}

	protected void confirmOrder()
	{
		// Any earlier summary dialog is closed so only one is open at a time.
		dismissDialog(orderDialog);
		String msg=new String();
		String temp="";
		String str="";
		str="资金账号："+app.session.fundAccount+"\n";
		str+="股东账号："+app.session.getShareholderAccount(mMarket)+"\n";
		str+="证券代码："+m_edit_code.getText().toString()+" ("+m_txt_name.getText().toString()+")"+"\n";
		if( mTradeBSType==51 )
		{
			temp=m_edit_no.getText().toString();
			if( temp.length()>0 )
			{
				str+="还款方式：按笔还"+"\n";
				str+="流水编号："+temp+"\n";
			}
			else
			{
				str+="还款方式：按金额还"+"\n";
			}
		}

		if( mTradeBSType==48 )
		{
			str+="交易类别：融资买入"+"\n";
		}
		else if( mTradeBSType==49 )
		{
			str+="交易类别：融券卖出"+"\n";
		}
		else if( mTradeBSType==50 )
		{
			str+="交易类别：买券还券"+"\n";
		}
		else if( mTradeBSType==51 )
		{
			str+="交易类别：卖券还款"+"\n";
		}
		else if( mTradeBSType==186 )
		{
			str+="交易类别：担保品买入"+"\n";
		}
		else if( mTradeBSType==187 )
		{
			str+="交易类别：担保品卖出"+"\n";
		}
		else if( mTradeBSType==39 )
		{
			str+="交易类别：行权"+"\n";
		}
		else if( mTradeBSType==9 )
		{
			str+="交易类别：转股"+"\n";
		}
		else if( mTradeBSType==64 )
		{
			str+="交易类别：回售"+"\n";
		}
		else
		{
			if( mSideType==2 )
			{
				str+="交易类别：卖出"+"\n";
			}
			else
			{
				str+="交易类别：买入"+"\n";
			}
		}

		if( mTradeType==2 )
		{
			//市价类型
			String[] sltrade_type=getResources().getStringArray(R.array.sh_trade_style_all);
			// Codes start at 1, so code 4 selects index 3 of the full list shown in the summary.
			String sStyle=sltrade_type[mTradeTypeValue-1];
			str+="市价类别："+sStyle+"\n";
		}
		if( mTradeBSType==39 )
		{
			if( mTradeType!=2 )
				str+="行权价格："+m_edit_trade_price.getText().toString()+"\n";
			str+="行权数量："+m_edit_trade_amount.getText().toString()+"\n";
		}
		else if( mTradeBSType==9 )
		{
			if( mTradeType!=2 )
				str+="转股价格："+m_edit_trade_price.getText().toString()+"\n";
			str+="转股数量："+m_edit_trade_amount.getText().toString()+"\n";
		}
		else if( mTradeBSType==64 )
		{
			if( mTradeType!=2 )
				str+="回售价格："+m_edit_trade_price.getText().toString()+"\n";
			str+="回售数量："+m_edit_trade_amount.getText().toString()+"\n";
		}
		else
		{
			if( mSideType==2 )
			{
				if( mTradeType!=2 )//市价委托不显示委托价格
					str+="卖出价格："+m_edit_trade_price.getText().toString()+"\n";
				str+="卖出数量："+m_edit_trade_amount.getText().toString()+" 股"+"\n";
			}
			else
			{
				if( mTradeType!=2 )//市价委托不显示委托价格
					str+="买入价格："+m_edit_trade_price.getText().toString()+"\n";
				str+="买入数量："+m_edit_trade_amount.getText().toString()+" 股"+"\n";
			}
		}
		str+="\n您确认要委托吗？";
		msg=str;

		orderDialog=new AlertDialog.Builder( app.currentActivity )
				.setTitle("委托确认")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						// With notice config the order goes through handleTs, which relies on the
						// notice reply; without it the order is sent at once.
						if( m_tag_Trade_TS_Item!=null&&m_tag_Trade_TS_Item.ts_func_id>=0&&m_tag_Trade_TS_Item.ts_query_id>=0 )
							handleTs();
						else
						{
							sendOrder(0);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		orderDialog.show();
	}

	protected void handleTs()
	{
		dismissDialog(extraDialog);
		if( mTradeTS_19==null )
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "doTS--->m_tagTrade_TS_19==null!");
		else
		{
			Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "doTS--->zqdm = " + mTradeTS_19.zqdm + ", market = " + mTradeTS_19.market + ", tsbz = " + mTradeTS_19.tsbz + ", xysy = "
					+ mTradeTS_19.xysy + ", czlb = " + mTradeTS_19.czlb + ", msg = " + mTradeTS_19.msg);
			// Only results 0, 4 and 6 go on to the dialog; any other value ends the confirmation
			// with nothing sent.
			switch (mTradeTS_19.xysy)
			{
				case 0:
				case 4:
				case 6:
					showTsDialog(mTradeTS_19.xysy);
					break;
				default:
			}
		}
	}

	protected void showTsDialog(int id)
	{
		if( mTradeTS_19==null )
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "showTSDlg--->m_tagTrade_TS_19==null!");
		else
		{
			if( mTradeTS_19.msg!=null&&(mTradeTS_19.msg.length()>0) )
			{
				Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "showTSDlg");
				// With czlb 1 and a result of 4 or 6, OK opens the notice screen instead of
				// sending; every other combination sends on OK. Cancel sends nothing.
				if( mTradeTS_19.czlb==1 )
				{
					extraDialog=new AlertDialog.Builder( app.currentActivity )
							.setTitle("提示")
							.setMessage(mTradeTS_19.msg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int which)
								{
									if( mTradeTS_19.xysy==4||mTradeTS_19.xysy==6 )
									{
										app.mainActivity.openTradeTs(mTradeTS_19.xysy);
									}
									else
									{
										sendOrder(0);
									}
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();
					extraDialog.show();
				}
				else
				{
					extraDialog=new AlertDialog.Builder( app.currentActivity )
							.setTitle("提示")
							.setMessage(mTradeTS_19.msg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int which)
								{
									sendOrder(0);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();
					extraDialog.show();
				}
			}
			else
			{
				Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "showTSDlg--->m_tagTrade_TS_19.msg==null!");
				// With no message, the same rule is applied without asking.
				if( (mTradeTS_19.xysy==4||mTradeTS_19.xysy==6)&&mTradeTS_19.czlb==1 )
					app.mainActivity.openTradeTs(mTradeTS_19.xysy);
				else
					sendOrder(0);
			}
		}
	}

	/**
	 * Uses m_txt_quantity and m_button_commit, so bindViews must have run first. Exercise,
	 * conversion and put-back relabel the form and hide line_7; conversion and put-back also let
	 * the commit button widen for its longer text.
	 */
	public void setTradeBSType(int TR_)
	{
		mTradeBSType=TR_;
		if( mTradeBSType==187 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
		}
		else if( mTradeBSType==48 )
		{
			m_txt_quantity.setText("可融额度：");
		}
		else if( mTradeBSType==49 )
		{
			m_txt_quantity.setText("可融额度：");
			findViewById(R.id.line_7).setVisibility(View.VISIBLE);
		}
		else if( mTradeBSType==50 )
		{
			m_txt_quantity.setText("股票负债：");
		}
		else if( mTradeBSType==51 )
		{
			m_txt_quantity.setText("资金负债：");
			View mRoot=findViewById(R.id.line_33);
			View mLine=findViewById(R.id.line_7);
			// setFunctionID also sets line_33, so whichever of the two calls runs later decides
			// its visibility.
			if( mFuncID==2022||mFuncID==2018 )
			{
				mRoot.setVisibility(View.GONE);
			}
			else
			{
				mRoot.setVisibility(View.VISIBLE);
			}

			mLine.setVisibility(View.VISIBLE);
		}
		else if( mTradeBSType==39 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
			TextView textView=(TextView)findViewById(R.id.txt_usable);
			textView.setText("最大行权数：");
			textView=(TextView)findViewById(R.id.txt_code);
			textView.setText("行权代码：");
			textView=(TextView)findViewById(R.id.txt_trade_price);
			textView.setText("行权价格：");
			textView=(TextView)findViewById(R.id.txt_trade_amount);
			textView.setText("行权数量：");

			m_button_commit.setText("行  权");

		}
		else if( mTradeBSType==9 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
			TextView textView=(TextView)findViewById(R.id.txt_usable);
			textView.setText("可委托数量：");
			textView=(TextView)findViewById(R.id.txt_trade_price);
			textView.setText("委托价格：");
			textView=(TextView)findViewById(R.id.txt_trade_amount);
			textView.setText("委托数量：");

			m_button_commit.setText("可转债转股");
			RelativeLayout.LayoutParams xx=(RelativeLayout.LayoutParams)m_button_commit.getLayoutParams();
			xx.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
			m_button_commit.setLayoutParams(xx);
		}
		else if( mTradeBSType==64 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
			TextView textView=(TextView)findViewById(R.id.txt_usable);
			textView.setText("可委托数量：");
			textView=(TextView)findViewById(R.id.txt_trade_price);
			textView.setText("委托价格：");
			textView=(TextView)findViewById(R.id.txt_trade_amount);
			textView.setText("委托数量：");

			m_button_commit.setText("可转债回售");
			RelativeLayout.LayoutParams xx=(RelativeLayout.LayoutParams)m_button_commit.getLayoutParams();
			xx.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
			m_button_commit.setLayoutParams(xx);
		}
	}

	/**
	 * The spinner is created once, with the placeholder list and reset listener; a later code
	 * lookup loads the market list.
	 */
	public void setTradeType(int TR_)
	{
		mTradeType=TR_;
		View v1=findViewById(R.id.line_5);
		View v2=findViewById(R.id.line_trade_type);
		if(TR_==1)
		{
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
		}
		else if( TR_==2 )
		{
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			//市价类型选择
			if( m_spinner_trade_type==null )
			{
				m_spinner_trade_type=(Spinner)findViewById(R.id.spinner_trade_type);
				// 市价类型选择初始化
				ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(context, R.array.sh_trade_style_none, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_spinner_trade_type.setAdapter(adapter);
				m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Reset_Listener);
				m_spinner_trade_type.setSelection(0);
			}
		}
	}

	/**
	 * Maps a spinner position to a code by matching position+1 against the first column. Markets 2
	 * and 4 use the five-row table, so position p gives p+1; other markets give 4 for position 0
	 * and 6 for position 1. A position with no row gives 0, which validateInput treats as unset.
	 */
	public int mapTradeTypeValue(int tag, int market)
	{
		//sh
		int tradestyle_1st[][] = { { 1, 4 }, { 2, 6 } };
		//sz
		int tradestyle_2nd[][] = { { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 }, { 5, 5 } };
		int[][] tradestyle_=tradestyle_1st;
		if( market==2||market==4 )
			tradestyle_=tradestyle_2nd;
		int ret=0;
		for( int t=0;t<tradestyle_.length ;t++)
		{
			if( tradestyle_[t][0]==(tag+1) )
			{
				ret=tradestyle_[t][1];
				break;
			}
		}
		return ret;
	}

	/**
	 * The value goes into the number field, not the code field; the contract reply then fills the
	 * quantity figure and, if the code field is empty, the code.
	 */
	public void setCodeFromRZMX(String zqdm)
	{
		if( zqdm!=null&&zqdm.length()>0 )
		{
			Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "setCodeFromRZMX--->str = " + zqdm);
			m_edit_no.setText(zqdm);
			requestStockInfo();
		}
	}

	/**
	 * Empty input changes nothing. Otherwise the form is cleared, the market-1 account is shown
	 * and the code is set, which starts a lookup when it has six characters.
	 */
	public void initFromQuery(String str)
	{
		Logger.debugWithTag("SH_TradeBuySell_SendOrder_Base", "initFromQuery--->str = " + str);
		if( str==null||str.length()<=0 )
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "initFromQuery--->val==null");
			return;
		}
		clearInputs();
		String s_gddm_SHA=app.session.getShareholderAccount(1);
		if( s_gddm_SHA.length()>0 )
			m_txt_account.setText(s_gddm_SHA);
		m_edit_code.setText(str);
	}
	/**
	 * line_33 is shown only for ids 2003 and 2024; the query and notice config for the id are
	 * loaded afterwards.
	 */
	public void setFunctionID(int id)
	{
		mFuncID=id;

		View v=findViewById(R.id.line_33);
		View v_=findViewById(R.id.line_7);
		if( mFuncID==2003||mFuncID==2024 )
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.GONE);

		initQueryAndConfig();
	}
	private void initQueryAndConfig()
	{
		initQueryConfig();
		initTsConfig();
	}
	private void initTsConfig()
	{
		// A null item turns off every notice step, since each use checks for null.
		m_tag_Trade_TS_Item=app.accountStore.getTsItem(mFuncID);
		if(m_tag_Trade_TS_Item==null)
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "initConfig_Trade--->m_tag_Trade_TS_Item==null");
		}
	}
	private void initQueryConfig()
	{
		m_tag_RZRQ_Query=app.accountStore.getQueryTag("f_"+mFuncID);
		if(m_tag_RZRQ_Query==null)
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "initConfig_RZRQ--->m_tag_RZRQ_Query==null");
			return;
		}
		// Before bindViews the button field is still null, and its visibility is left as it is.
		if( m_btn_query==null )
		{
			Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "initConfig_RZRQ--->m_btn_query==null");
			return;
		}
		Logger.errorWithTag("SH_TradeBuySell_SendOrder_Base", "initConfig_RZRQ--->query_id = " + m_tag_RZRQ_Query.query_id);
		// The query button is shown only for a positive query_id.
		m_btn_query.setVisibility(m_tag_RZRQ_Query.query_id>0?View.VISIBLE:View.GONE);
	}
}
