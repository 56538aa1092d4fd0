/*
 * Shows one kind of table list (speed, endgun 1 to 4, aux relay 1 or 2, or VFD) for the
 * application's current unit and turns the selections made there into queued commands. onCreate
 * reads the table type and crop link extras, picks a grid on tablets or a single list otherwise,
 * and gives thisUnit and tempUnit to TableListAdapter. onStart registers two local broadcast
 * receivers and starts a background thread that requests the tables of the shown type in parallel;
 * each kTableDownloadedBroadcast makes tableChangedReceiver refresh tempUnit's list from thisUnit
 * and redraw. Leaving by back or the up button first runs updatePendingCommands, which compares
 * tempUnit with thisUnit and adds or removes entries in the application's pending command adapter,
 * then finishWithResult stores tempUnit on the application and finishes.
 */
package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.adapters.TableListAdapter;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.RequestTableTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable;

public class TableListActivity extends AppCompatActivity
{
	/**
	 * Unit returned by app.getCurrentUnit(); updatePendingCommands uses its active table indices
	 * and VRI flags as the baseline that tempUnit is compared against, and tableChangedReceiver
	 * refreshes tempUnit's lists from it.
	 */
	public PivotController thisUnit;
	/**
	 * Unit read from app.tempUnit on create and written back there by finishWithResult; a table
	 * command is queued only where its active index or flags differ from thisUnit.
	 */
	public PivotController tempUnit;

	public RecyclerView tableList;
	/**
	 * Holds the table type and crop link extras; getTables, both receivers and
	 * updatePendingCommands branch on its thisTableType, and updatePendingCommands reads its
	 * selectedTableIndex1 and selectedTableIndex2.
	 */
	public TableListAdapter tableListAdapter;

	/**
	 * Created in onCreate on the main thread, so its messages are handled there; getTables posts
	 * REQUESTS_COMPLETE to it from the worker thread.
	 */
	public TableListActivityHandler requestHandler;

	/**
	 * Message codes for requestHandler; handleMessage acts only on REQUESTS_COMPLETE.
	 */
	public static final int UPDATE_LIST = 100;
	public static final int REQUESTS_COMPLETE = 200;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestHandler = new TableListActivityHandler(this);

		// Phones are locked to portrait: a device whose shorter side is 411 dp gives 411 < 550,
		// while one whose shorter side is 600 dp may still rotate.
		if (getSmallestWidthDp() < 550)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		RenraRenApplication app = (RenraRenApplication)getApplication();

		// The table type decides which arrays are fetched, refreshed and turned into commands; the
		// crop link serial matters only for the VFD type, where it selects that crop link's
		// tables.
		pivotTableType thisTableType = (pivotTableType)getIntent().getSerializableExtra("tableType");
		String cropLinkAlias = getIntent().getStringExtra("cropLinkAlias");
		String cropLinkSerial = getIntent().getStringExtra("cropLinkSerial");

		// Both units come from the application, and the casts require each to be a
		// PivotController.
		thisUnit = (PivotController)app.getCurrentUnit();
		tempUnit = (PivotController)app.tempUnit;

		ActionBar actionBar = getSupportActionBar();
		// Title and subtitle are set only when a current unit exists; the subtitle shows the unit
		// alias in white through an HTML font tag.
		if (thisUnit != null)
		{
			actionBar.setTitle(thisTableType.toString(this,thisUnit.unitType));
			actionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>"));
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));

		// Setting the status bar color needs Lollipop or later and only takes effect with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, hence the two
		// flag calls first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			// draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
		}

		setContentView(R.layout.activity_table_list);

		tableList = (RecyclerView)findViewById(R.id.table_list_view);

		// The adapter gets its table type, crop link fields and units before setAdapter, so its
		// first bind already sees them.
		if (tableListAdapter == null)
		{
			tableListAdapter = new TableListAdapter(this);

			tableListAdapter.thisTableType = thisTableType;
			tableListAdapter.cropLinkAlias = cropLinkAlias;
			tableListAdapter.cropLinkSerial = cropLinkSerial;

			tableListAdapter.setUnitandTempUnit(thisUnit, tempUnit);

			tableList.setAdapter(tableListAdapter);
		}
		else
		{
			tableList.setAdapter(tableListAdapter);
		}

		// Tablets show cards in a grid sized to the screen width; other devices show a single
		// vertical list.
		if (getResources().getBoolean(R.bool.isTablet))
		{
			int cardWidth = 200;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// The column count divides the width in dp by a 200 dp card plus 16 of spacing,
			// rounding down: a width of 1280 dp gives 1280 / 216 = 5 columns.
			float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
			final int numColumnsTablet = (int)Math.ceil(dpWidth) / (cardWidth + 16);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numColumnsTablet);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				// Group header rows span the full row; every other item takes one column.
				@Override
				public int getSpanSize(int position)
				{
					return tableListAdapter.isGroupHeader(position) ? numColumnsTablet : 1;
				}

			});
			tableList.setLayoutManager(gridLayoutManager);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)tableList.getLayoutParams();
			// The 8 dp side margins are converted to pixels for the current density.
			params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			params.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

			RecyclerView.ItemDecoration itemdecor = new RecyclerView.ItemDecoration()
			{
				// These offsets are raw pixels, not dp, so their physical size changes with screen
				// density.
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
				{
					super.getItemOffsets(outRect, view, parent, state);
					outRect.left = 8;
					outRect.right = 8;
					outRect.bottom = 8;

					// The first item gets a larger top margin
					if (parent.getChildLayoutPosition(view) == 0)
					{
						outRect.top = 16;
					}
					else
					{
						outRect.top = 8;
					}
				}
			};

			tableList.addItemDecoration(itemdecor);
		}
		else
		{
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			tableList.setLayoutManager(mLayoutManager);

			// In the single list each item only gets 4 px of space below it.
			RecyclerView.ItemDecoration itemdecor = new RecyclerView.ItemDecoration()
			{
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
				{
					super.getItemOffsets(outRect, view, parent, state);
					outRect.bottom = 4;
				}
			};

			tableList.addItemDecoration(itemdecor);
		}

		// Redraws with the units assigned above; fetched tables arrive later through
		// tableChangedReceiver.
		tableListAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on a plain thread started by each onStart. It sets waitingForBatchOperations, submits
	 * one RequestTableTask per table of the shown type, blocks until all of them return, and then
	 * posts REQUESTS_COMPLETE so the flag is cleared on the main thread.
	 */
	private Runnable getTables = new Runnable()
	{
		public void run()
		{
			RenraRenApplication app = (RenraRenApplication)getApplication();

			app.waitingForBatchOperations = true;
			Message msgObj = Message.obtain(requestHandler, UPDATE_LIST);

			// With 10 core threads and a fair queue of 1000 slots, at most 10 requests run at
			// once; the pool only grows toward 20 threads once the queue is full.
			ArrayBlockingQueue<Runnable> threadQueue = new ArrayBlockingQueue<Runnable>(1000, true);
			ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, threadQueue);
			// Futures are kept so the loop at the end can wait for every submitted request.
			Collection<Future<?>> tasks = new LinkedList<Future<?>>();

			// Each branch reads the array for the shown type; a null array submits nothing and the
			// thread goes straight to posting completion.
			if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_SPEED)
			{
				if (thisUnit.speedTables != null)
				for (int i = 0; i < thisUnit.speedTables.length; i++)
				{
					PivotTable thisTable = thisUnit.speedTables[i];
					// Only tables whose isStandardTable() is true are requested; the one
					// millisecond pause spaces submissions apart, and an interrupt only cuts that
					// pause short.
					if (thisTable.isStandardTable())
					{
						Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
						tasks.add(f);
						try
						{
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN)
			{
				if (thisUnit.endgunTables != null)
				for (int i = 0; i < thisUnit.endgunTables.length; i++)
				{
					PivotTable thisTable = thisUnit.endgunTables[i];
					if (thisTable.isStandardTable())
					{
						Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
						tasks.add(f);
						try
						{
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{

						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_2)
			{
				// For units passing isCommanderVP() or isIconLink(), this type is fetched from
				// wideBoundaryTables unless app.useNewAPI is set, in which case endgun2Tables is
				// used as for other units.
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					if (!app.useNewAPI)
					{
						CommanderVP cmdrVP = (CommanderVP)thisUnit;

						if (cmdrVP.wideBoundaryTables != null)
						for (int i = 0; i < cmdrVP.wideBoundaryTables.length; i++)
						{
							PivotTable thisTable = cmdrVP.wideBoundaryTables[i];
							if (thisTable.isStandardTable())
							{
								Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
								tasks.add(f);
								try
								{
									Thread.sleep(1);
								}
								catch (InterruptedException e)
								{

								}
							}
						}
					}
					else
					{
						if (thisUnit.endgun2Tables != null)
						for (int i = 0; i < thisUnit.endgun2Tables.length; i++)
						{
							PivotTable thisTable = thisUnit.endgun2Tables[i];
							if (thisTable.isStandardTable())
							{
								Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
								tasks.add(f);
								try
								{
									Thread.sleep(1);
								}
								catch (InterruptedException e)
								{

								}
							}
						}
					}
				}
				else
				{
					if (thisUnit.endgun2Tables != null)
					for (int i = 0; i < thisUnit.endgun2Tables.length; i++)
					{
						PivotTable thisTable = thisUnit.endgun2Tables[i];
						if (thisTable.isStandardTable())
						{
							Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
							tasks.add(f);
							try
							{
								Thread.sleep(1);
							}
							catch (InterruptedException e)
							{

							}
						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_3)
			{
				if (thisUnit.endgun3Tables != null)
				for (int i = 0; i < thisUnit.endgun3Tables.length; i++)
				{
					PivotTable thisTable = thisUnit.endgun3Tables[i];
					if (thisTable.isStandardTable())
					{
						Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
						tasks.add(f);
						try
						{
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{

						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_4)
			{
				if (thisUnit.endgun4Tables != null)
				for (int i = 0; i < thisUnit.endgun4Tables.length; i++)
				{
					PivotTable thisTable = thisUnit.endgun4Tables[i];
					if (thisTable.isStandardTable())
					{
						Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
						tasks.add(f);
						try
						{
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{

						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_AUX_RELAY_1)
			{
				// Aux relay lists are read through a CommanderVP cast, so only units passing
				// isCommanderVP() or isIconLink() submit requests; other units submit none.
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP cmdrVP = (CommanderVP)thisUnit;

					if (cmdrVP.auxRelay1Tables != null)
					for (int i = 0; i < cmdrVP.auxRelay1Tables.length; i++)
					{
						PivotTable thisTable = cmdrVP.auxRelay1Tables[i];
						if (thisTable.isStandardTable())
						{
							Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
							tasks.add(f);
							try
							{
								Thread.sleep(1);
							}
							catch (InterruptedException e)
							{

							}
						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_AUX_RELAY_2)
			{
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP cmdrVP = (CommanderVP)thisUnit;

					if (cmdrVP.auxRelay2Tables != null)
					for (int i = 0; i < cmdrVP.auxRelay2Tables.length; i++)
					{
						PivotTable thisTable = cmdrVP.auxRelay2Tables[i];
						if (thisTable.isStandardTable())
						{
							Future f = executor.submit(new RequestTableTask(thisUnit ,thisTable));
							tasks.add(f);
							try
							{
								Thread.sleep(1);
							}
							catch (InterruptedException e)
							{

							}
						}
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_VFD)
			{
				// VFD tables belong to the crop link chosen by cropLinkSerial; each one is
				// requested without the isStandardTable filter, and the serial goes with every
				// task.
				VFDTable[] vfdTables = thisUnit.getVFDTablesForCropLink(tableListAdapter.cropLinkSerial);
				if (vfdTables != null)
				{
					for (int i = 0; i < vfdTables.length; i++)
					{
						VFDTable thisTable = vfdTables[i];

						Future f = executor.submit(new RequestTableTask(thisUnit, thisTable, tableListAdapter.cropLinkSerial));
						tasks.add(f);
						try
						{
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{

						}
					}
				}
			}
			// Waits for each request in submission order; an interrupted or failed request is
			// ignored, so the remaining ones are still awaited and the completion message is still
			// sent.
			for (Future<?> future : tasks)
			{
				try
				{
					future.get();
				}
				catch (InterruptedException e)
				{
				}
				catch (ExecutionException e)
				{
				}
			}

			// Core threads never time out by themselves, so shutdown is what lets the threads of
			// this per-run pool end.
			executor.shutdown();

			Message msg2 = Message.obtain(requestHandler, REQUESTS_COMPLETE);
			requestHandler.sendMessage(msg2);
		}
	};

	/**
	 * Static, and holds the activity only through a WeakReference, so a queued message does not
	 * keep a destroyed activity reachable.
	 */
	private static class TableListActivityHandler extends Handler
	{

		private final WeakReference<TableListActivity> _thisActivity;
		public TableListActivityHandler(TableListActivity thisActivity)
		{
			_thisActivity = new WeakReference<TableListActivity>(thisActivity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			TableListActivity activity = _thisActivity.get();

			// The flag set at the start of getTables is cleared here, on the main thread, once all
			// fetch requests have returned.
			if (msg.what == TableListActivity.REQUESTS_COMPLETE)
			{
				RenraRenApplication app = (RenraRenApplication) activity.getApplication();
				app.waitingForBatchOperations = false;
			}
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		// Receivers are registered before the fetch thread starts, so no download broadcast from
		// this fetch can arrive unheard; each onStart starts a new fetch.
		LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableDownloadedBroadcast)));
		LocalBroadcastManager.getInstance(this).registerReceiver(tableEditReceiver, new IntentFilter(getString(R.string.kTableEditBroadcast)));
		new Thread(getTables).start();
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// Broadcasts sent while the activity is stopped are not received; the next onStart fetches
		// the tables again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tableChangedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tableEditReceiver);
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * For the shown type, replaces tempUnit's table list with the result of thisUnit's matching
	 * copy method, then redraws. This runs on every download broadcast, so whatever tempUnit held
	 * for that type is replaced each time.
	 */
	private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_SPEED)
			{
				tempUnit.speedTables = thisUnit.copySpeedTables();
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN)
			{
				tempUnit.endgunTables = thisUnit.copyEndgunTables();
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_2)
			{
				// For CommanderVP or IconLink units both lists are refreshed, because either one
				// may be the one shown for this type.
				tempUnit.endgun2Tables = thisUnit.copyEndgun2Tables();

				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP thisCmdrVP = (CommanderVP)thisUnit;
					CommanderVP tempCmdrVP = (CommanderVP)tempUnit;

					tempCmdrVP.wideBoundaryTables = thisCmdrVP.copyWideBoundaryTables();
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_3)
			{
				tempUnit.endgun3Tables = thisUnit.copyEndgun3Tables();
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_4)
			{
				tempUnit.endgun4Tables = thisUnit.copyEndgun4Tables();
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_AUX_RELAY_1)
			{
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP thisCmdrVP = (CommanderVP)thisUnit;
					CommanderVP tempCmdrVP = (CommanderVP)tempUnit;

					tempCmdrVP.auxRelay1Tables = thisCmdrVP.copyAuxRelay1Tables();
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_AUX_RELAY_2)
			{
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP thisCmdrVP = (CommanderVP)thisUnit;
					CommanderVP tempCmdrVP = (CommanderVP)tempUnit;

					tempCmdrVP.auxRelay2Tables = thisCmdrVP.copyAuxRelay2Tables();
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_VFD)
			{
				// VFD tables are read for the crop link serial and stored on tempUnit under the
				// same serial.
				VFDTable[] vfdTables = thisUnit.getVFDTablesForCropLink(tableListAdapter.cropLinkSerial);
				tempUnit.setVFDTablesForCropLink(vfdTables, tableListAdapter.cropLinkSerial);
			}

			tableListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Opens EditorActivity for one table when an edit broadcast arrives, mapping the table type to
	 * the command type the editor is given.
	 */
	private BroadcastReceiver tableEditReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			pivotTableType type = (pivotTableType)intent.getSerializableExtra("tableType");
			// tableNum falls back to 1 when the broadcast carries no such extra.
			int tableNum = intent.getIntExtra("tableNum", 1);

			// PC_SPEED_TABLE stays for the speed type and for any type not listed in the switch.
			pendingCommandType commandType = pendingCommandType.PC_SPEED_TABLE;

			switch (type)
			{
				case PIVOT_TABLE_SPEED:
					break;
				case PIVOT_TABLE_ENDGUN:
					commandType = pendingCommandType.PC_ENDGUN_ON;
					break;
				case PIVOT_TABLE_ENDGUN_2:
					commandType = pendingCommandType.PC_ENDGUN_2_ON;
					break;
				case PIVOT_TABLE_ENDGUN_3:
					commandType = pendingCommandType.PC_ENDGUN_3_ON;
					break;
				case PIVOT_TABLE_ENDGUN_4:
					commandType = pendingCommandType.PC_ENDGUN_4_ON;
					break;
				case PIVOT_TABLE_AUX_RELAY_1:
					commandType = pendingCommandType.PC_AUX_RELAY_1_TABLE_ON;
					break;
				case PIVOT_TABLE_AUX_RELAY_2:
					commandType = pendingCommandType.PC_AUX_RELAY_2_TABLE_ON;
					break;
				case PIVOT_TABLE_VFD:
					commandType = pendingCommandType.PC_VFD_TABLE;
					break;
				default:
					break;
			}

			Intent localIntent = new Intent(TableListActivity.this, EditorActivity.class);
			localIntent.putExtra("commandType", commandType);
			localIntent.putExtra("tableType", type);
			localIntent.putExtra("tableNum", tableNum);

			// Only VFD editing needs a crop link serial, and it is taken from the broadcast rather
			// than from the adapter.
			if (type == pivotTableType.PIVOT_TABLE_VFD)
			{
				localIntent.putExtra("cropLinkSerial", intent.getStringExtra("cropLinkSerial"));
			}
			TableListActivity.this.startActivity(localIntent);
		}
	};

	@Override
	public void onBackPressed()
	{
		updatePendingCommands();
		finishWithResult();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up button leaves the same way as back; every item still goes on to the default
		// handling.
		if (item.getItemId() == android.R.id.home)
		{
			updatePendingCommands();
			finishWithResult();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores tempUnit as app.tempUnit, sets RESULT_OK with an intent naming GlanceActivity, and
	 * finishes.
	 */
	public void finishWithResult()
	{
		RenraRenApplication app = (RenraRenApplication) getApplication();

		app.tempUnit = tempUnit;
		Intent returnIntent = new Intent(this, GlanceActivity.class);
		setResult(Activity.RESULT_OK, returnIntent);

		finish();
	}

	/**
	 * Compares tempUnit with thisUnit for the shown table type and updates
	 * app.currentPendingCmdAdapter: a table command is added when the active index differs and
	 * removed when it matches, and related on, off, flat speed or flat rate commands are removed.
	 * Returns without changes when no pending command adapter exists.
	 */
	public void updatePendingCommands()
	{
		HashMap<String, Object> pendingCmd;

		RenraRenApplication app = (RenraRenApplication)getApplication();
		PendingCommandAdapter pendingCmdAdapter = app.currentPendingCmdAdapter;
		if (pendingCmdAdapter == null)
			return;

		// A value of -1 means no table is selected in that slot. If neither slot is selected,
		// the non-VRI path queues nothing.
		int selectedSpeedTable1 = tableListAdapter.selectedTableIndex1;
		int selectedSpeedTable2 = tableListAdapter.selectedTableIndex2;

		// Placeholder tables keep currentSpeedTable non-null when no branch below assigns it, as
		// for the speed type with a unit matching none of the unit checks.
		PivotTable currentSpeedTable = new PivotTable(this, 0, 0);
		PivotTable tempCurrentSpeedTable = new PivotTable(this, 0, 0);

		int thisActiveSpeedTable;
		int tempActiveSpeedTable;

		int thisIP = 0;
		// thisIP is 1 only in the speed table list of CommanderVP or IconLink units with either VRI
		// feature. That list always takes the VRI path, whatever the selection.
		if ((thisUnit.isCommanderVP() || thisUnit.isIconLink()) && tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_SPEED)
		{
			if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid)
			{
				thisIP = 1;
			}
		}

		if (thisIP == 1)
		{
			// The current speed table and active index are taken from both units; a current table
			// counts as VRI only when its type is PIVOT_TABLE_ZONE_VRI.
			currentSpeedTable = thisUnit.getCurrentSpeedTable();
			tempCurrentSpeedTable = tempUnit.getCurrentSpeedTable();

			thisActiveSpeedTable = thisUnit.activeSpeedTable;
			tempActiveSpeedTable = tempUnit.activeSpeedTable;

			ZoneVRITable thisVRITable;
			ZoneVRITable tempVRITable;

			tempVRITable = null;
			thisVRITable = null;

			if (tempCurrentSpeedTable.type == pivotTableType.PIVOT_TABLE_ZONE_VRI)
			{
				tempVRITable = (ZoneVRITable)tempCurrentSpeedTable;
			}

			if (currentSpeedTable.type == pivotTableType.PIVOT_TABLE_ZONE_VRI)
			{
				thisVRITable = (ZoneVRITable)currentSpeedTable;
			}

			// needRemove lets the deletion loop below call removeCommanderVPCommands at most once.
			boolean needRemove = true;

			// A change is found when the active index differs, when only tempUnit's current table
			// is a zone VRI table, or when both are and their stateFlag or runningFlag differ. The
			// second clause is tested first, so the third reads thisVRITable only when it is
			// non-null.
			if ((tempActiveSpeedTable != thisActiveSpeedTable) ||
					(thisVRITable == null && tempVRITable != null) ||
					(tempVRITable != null && (tempVRITable.stateFlag != thisVRITable.stateFlag || tempVRITable.runningFlag != thisVRITable.runningFlag)))
			{
				// Existing speed, flat and VRI commands are cleared before exactly one VRI command
				// is queued below.
				removeCommanderVPCommands();

				// Example: both units on active table 3, thisUnit's VRI flags both false and
				// tempUnit's both true; the flags differ, so PC_VRI_IS_SEND_THEN_ENABLE is queued
				// with tempUnit's table name and index. Only stateFlag true gives PC_VRI_IS_SEND,
				// only runningFlag true gives PC_VRI_IS_ENABLE.
				if (tempVRITable != null && tempVRITable.stateFlag && tempVRITable.runningFlag)
				{
					pendingCmd = new HashMap<String, Object>();
					pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
					pendingCmd.put("tableName", tempVRITable.name);
					pendingCmd.put("tableIndex", tempVRITable.index);
					pendingCmdAdapter.pendingCommandAdded(pendingCmd);
				}
				else if (tempVRITable != null && tempVRITable.stateFlag)
				{
					pendingCmd = new HashMap<String, Object>();
					pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_SEND);
					pendingCmd.put("tableName", tempVRITable.name);
					pendingCmd.put("tableIndex", tempVRITable.index);
					pendingCmdAdapter.pendingCommandAdded(pendingCmd);
				}
				else if (tempVRITable != null && tempVRITable.runningFlag)
				{
					pendingCmd = new HashMap<String, Object>();
					pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_ENABLE);
					pendingCmd.put("tableName", tempVRITable.name);
					pendingCmd.put("tableIndex", tempVRITable.index);
					pendingCmdAdapter.pendingCommandAdded(pendingCmd);
				}
				else
				{
					// Reached when tempUnit's current table is not a zone VRI table or has both
					// flags false; the disable command names tempUnit's current table.
					pendingCmd = new HashMap<String, Object>();
					pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_DISABLE);
					pendingCmd.put("tableName", tempCurrentSpeedTable.name);
					pendingCmd.put("tableIndex", tempCurrentSpeedTable.index);
					pendingCmdAdapter.pendingCommandAdded(pendingCmd);
				}
			}
			else
			{
				if (tempActiveSpeedTable == thisActiveSpeedTable &&
						tempVRITable != null &&
						tempVRITable.stateFlag == false &&
						tempVRITable.runningFlag == false &&
						(thisVRITable.stateFlag || thisVRITable.runningFlag))
				{
					pendingCmd = new HashMap<String, Object>();
					pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_DISABLE);
					pendingCmd.put("tableName", tempCurrentSpeedTable.name);
					pendingCmd.put("tableIndex", tempCurrentSpeedTable.index);
					pendingCmdAdapter.pendingCommandAdded(pendingCmd);
				}
			}

			/* queue delete commands for tables flagged for deletion */
			for (int i = 0; i < tempUnit.speedTables.length; i++)
			{
				tempVRITable = null;

				// Every speed table of tempUnit is scanned, not just the current one, and each
				// zone VRI table with deleteFlag set gets its own PC_VRI_IS_DELETE command.
				PivotTable vriTable = tempUnit.speedTables[i];

				if (vriTable.type == pivotTableType.PIVOT_TABLE_ZONE_VRI)
					tempVRITable = (ZoneVRITable)vriTable;

				if (tempVRITable != null)
				{
					if (tempVRITable.deleteFlag == true)
					{
						if (needRemove)
						{
							removeCommanderVPCommands();
							needRemove = false;
						}

						pendingCmd = new HashMap<String, Object>();
						pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_DELETE);
						pendingCmd.put("tableName", tempVRITable.name);
						pendingCmd.put("tableIndex", tempVRITable.index);
						pendingCmdAdapter.pendingCommandAdded(pendingCmd);
					}
				}
			}
		}
		else if (selectedSpeedTable1 != -1 || selectedSpeedTable2 != -1)
		{
			// Reached only outside the VRI path and when at least one adapter slot holds a
			// selection; with both slots at -1 nothing is added or removed.
			if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_SPEED)
			{
				// Choosing a speed table turns dual flat rate off and resets both directional
				// indices to 0 on tempUnit before the commands are built.
				tempUnit.dualFlatRateEnabled = false;

				tempUnit.activeFwdSpeedTable = 0;
				tempUnit.activeRevSpeedTable = 0;

				// The branches differ by unit kind: units passing isFieldCommander() also remove
				// the speed panel and flat rate direction commands, those passing
				// isPrecisionLink() also compare VRIFlag, and the isTrackerSP(), isCommanderVP()
				// and isIconLink() kinds remove only flat speed and flat rate.
				if (tempUnit.isFieldCommander())
				{
					currentSpeedTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
					thisActiveSpeedTable = thisUnit.activeSpeedTable;
					tempActiveSpeedTable = tempUnit.activeSpeedTable;

					// tempUnit's pivotSpeed and acreInches are reset to thisUnit's values,
					// matching the removal of the flat speed and flat rate commands below.
					tempUnit.pivotSpeed = thisUnit.pivotSpeed;
					tempUnit.acreInches = thisUnit.acreInches;

					PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

					HashMap<String, Object> pendingSpeedPanel = new HashMap<String, Object>();
					pendingSpeedPanel.put("commandType", pendingCommandType.PC_SPEED_PANEL);

					HashMap<String, Object> pendingFlatSpeed = new HashMap<String, Object>();
					pendingFlatSpeed.put("commandType", pendingCommandType.PC_FLAT_SPEED);

					HashMap<String, Object> pendingFlatRate = new HashMap<String, Object>();
					pendingFlatRate.put("commandType", pendingCommandType.PC_FLAT_RATE);

					HashMap<String, Object> pendingFlatRateDirection = new HashMap<String, Object>();
					pendingFlatRateDirection.put("commandType", pendingCommandType.PC_FLAT_RATE_DIRECTION);

					HashMap<String, Object> pendingFlatRateFWD = new HashMap<String, Object>();
					pendingFlatRateFWD.put("commandType", pendingCommandType.PC_FLAT_RATE_FWD);

					HashMap<String, Object> pendingFlatRateREV = new HashMap<String, Object>();
					pendingFlatRateREV.put("commandType", pendingCommandType.PC_FLAT_RATE_REV);

					HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
					pendingCmd1.put("commandType", pendingCommandType.PC_SPEED_TABLE);
					pendingCmd1.put("tableName", currentSpeedTable.name);

					// Example: thisUnit.activeSpeedTable 1 and tempUnit's 4 queue PC_SPEED_TABLE
					// with the name of tempUnit's current table for its direction; equal indices
					// remove any such command instead.
					if (thisActiveSpeedTable != tempActiveSpeedTable)
					{
						pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
					}
					else
					{
						pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
					}

					pendingCmdAdapter1.removeCmdIfExists(pendingSpeedPanel);
					pendingCmdAdapter1.removeCmdIfExists(pendingFlatSpeed);
					pendingCmdAdapter1.removeCmdIfExists(pendingFlatRate);
					pendingCmdAdapter1.removeCmdIfExists(pendingFlatRateDirection);
					pendingCmdAdapter1.removeCmdIfExists(pendingFlatRateFWD);
					pendingCmdAdapter1.removeCmdIfExists(pendingFlatRateREV);
				}
				else if (tempUnit.isPrecisionLink())
				{
					PrecisionLink plThisUnit = (PrecisionLink) thisUnit;
					PrecisionLink plTempUnit = (PrecisionLink) tempUnit;
					// tempUnit's VRIFlag is set and its currRate reset to thisUnit's; the table
					// command is dropped only when the index is unchanged and thisUnit already has
					// VRIFlag set, so a unit whose VRIFlag is false gets the command even for the
					// same table.
					plTempUnit.VRIFlag = true;
					currentSpeedTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
					thisActiveSpeedTable = thisUnit.activeSpeedTable;
					tempActiveSpeedTable = tempUnit.activeSpeedTable;
					plTempUnit.currRate = plThisUnit.currRate;

					PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

					HashMap<String, Object> pendingFlatRate = new HashMap<String, Object>();
					pendingFlatRate.put("commandType", pendingCommandType.PC_FLAT_RATE);

					HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
					pendingCmd1.put("commandType", pendingCommandType.PC_SPEED_TABLE);
					pendingCmd1.put("tableName", currentSpeedTable.name);

					if (thisActiveSpeedTable == tempActiveSpeedTable && plThisUnit.VRIFlag)
					{
						pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
					}
					else
					{
						pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
					}

					pendingCmdAdapter1.removeCmdIfExists(pendingFlatRate);
				}
				else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP() || tempUnit.isIconLink())
				{
					currentSpeedTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
					thisActiveSpeedTable = thisUnit.activeSpeedTable;
					tempActiveSpeedTable = tempUnit.activeSpeedTable;

					tempUnit.pivotSpeed = thisUnit.pivotSpeed;
					tempUnit.acreInches = thisUnit.acreInches;

					PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

					HashMap<String, Object> pendingFlatSpeed = new HashMap<String, Object>();
					pendingFlatSpeed.put("commandType", pendingCommandType.PC_FLAT_SPEED);

					HashMap<String, Object> pendingFlatRate = new HashMap<String, Object>();
					pendingFlatRate.put("commandType", pendingCommandType.PC_FLAT_RATE);

					HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
					pendingCmd1.put("commandType", pendingCommandType.PC_SPEED_TABLE);
					pendingCmd1.put("tableName", currentSpeedTable.name);

					if (thisActiveSpeedTable != tempActiveSpeedTable)
					{
						pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
					}
					else
					{
						pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
					}

					pendingCmdAdapter1.removeCmdIfExists(pendingFlatSpeed);
					pendingCmdAdapter1.removeCmdIfExists(pendingFlatRate);
				}


				// With directional speed control and both slots selected, one more table command
				// may be queued: the first selected table that is not the same object as
				// currentSpeedTable. Example: slot 1 holds the current table, so slot 2's table is
				// sent; if both hold it, or both lookups return null, nothing is added.
				if (tempUnit.hasDirectionalSpeedControl && selectedSpeedTable1 != -1 && selectedSpeedTable2 != -1)
				{
					SpeedTable speedTable1 = (SpeedTable) tempUnit.getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, selectedSpeedTable1);
					SpeedTable speedTable2 = (SpeedTable) tempUnit.getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, selectedSpeedTable2);
					// Don't double up on speed table commands (one for Fwd and one for Rev).
					SpeedTable speedTableToSend = null;
					if (speedTable1 != null && speedTable1 != currentSpeedTable)
					{
						speedTableToSend = speedTable1;
					}
					else if (speedTable2 != null && speedTable2 != currentSpeedTable)
					{
						speedTableToSend = speedTable2;
					}

					if (speedTableToSend != null)
					{
						pendingCmd = new HashMap<String, Object>();
						pendingCmd.put("commandType", pendingCommandType.PC_SPEED_TABLE);
						pendingCmd.put("tableName", speedTableToSend.name);

						pendingCmdAdapter.pendingCommandAdded(pendingCmd);
					}
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN)
			{
				// Each endgun list follows one pattern: its table command is added when the active
				// index differs and removed otherwise, and that endgun's on and off commands are
				// removed in both cases.
				currentSpeedTable = tempUnit.getCurrentEndgunTable();
				thisActiveSpeedTable = thisUnit.activeEndgunTable;
				tempActiveSpeedTable = tempUnit.activeEndgunTable;

				PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

				HashMap<String, Object> pendingEndgunOn = new HashMap<String, Object>();
				pendingEndgunOn.put("commandType", pendingCommandType.PC_ENDGUN_ON);

				HashMap<String, Object> pendingEndgunOff = new HashMap<String, Object>();
				pendingEndgunOff.put("commandType", pendingCommandType.PC_ENDGUN_OFF);

				HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
				pendingCmd1.put("commandType", pendingCommandType.PC_ENDGUN_TABLE);
				pendingCmd1.put("tableName", currentSpeedTable.name);

				if (thisActiveSpeedTable != tempActiveSpeedTable)
				{
					pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
				}
				else
				{
					pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
				}

				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOn);
				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOff);
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_2)
			{
				// Same as the first endgun, using the endgun 2 index and command types.
				currentSpeedTable = tempUnit.getCurrentEndgun2Table();
				thisActiveSpeedTable = thisUnit.activeEndgun2Table;
				tempActiveSpeedTable = tempUnit.activeEndgun2Table;

				PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

				HashMap<String, Object> pendingEndgunOn = new HashMap<String, Object>();
				pendingEndgunOn.put("commandType", pendingCommandType.PC_ENDGUN_2_ON);

				HashMap<String, Object> pendingEndgunOff = new HashMap<String, Object>();
				pendingEndgunOff.put("commandType", pendingCommandType.PC_ENDGUN_2_OFF);

				HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
				pendingCmd1.put("commandType", pendingCommandType.PC_ENDGUN_2_TABLE);
				pendingCmd1.put("tableName", currentSpeedTable.name);

				if (thisActiveSpeedTable != tempActiveSpeedTable)
				{
					pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
				}
				else
				{
					pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
				}

				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOn);
				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOff);
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_3)
			{
				// Same as the first endgun, using the endgun 3 index and command types.
				currentSpeedTable = tempUnit.getCurrentEndgun3Table();
				thisActiveSpeedTable = thisUnit.activeEndgun3Table;
				tempActiveSpeedTable = tempUnit.activeEndgun3Table;

				PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

				HashMap<String, Object> pendingEndgunOn = new HashMap<String, Object>();
				pendingEndgunOn.put("commandType", pendingCommandType.PC_ENDGUN_3_ON);

				HashMap<String, Object> pendingEndgunOff = new HashMap<String, Object>();
				pendingEndgunOff.put("commandType", pendingCommandType.PC_ENDGUN_3_OFF);

				HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
				pendingCmd1.put("commandType", pendingCommandType.PC_ENDGUN_3_TABLE);
				pendingCmd1.put("tableName", currentSpeedTable.name);

				if (thisActiveSpeedTable != tempActiveSpeedTable)
				{
					pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
				}
				else
				{
					pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
				}

				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOn);
				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOff);
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_ENDGUN_4)
			{
				// Same as the first endgun, using the endgun 4 index and command types.
				currentSpeedTable = tempUnit.getCurrentEndgun4Table();
				thisActiveSpeedTable = thisUnit.activeEndgun4Table;
				tempActiveSpeedTable = tempUnit.activeEndgun4Table;

				PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

				HashMap<String, Object> pendingEndgunOn = new HashMap<String, Object>();
				pendingEndgunOn.put("commandType", pendingCommandType.PC_ENDGUN_4_ON);

				HashMap<String, Object> pendingEndgunOff = new HashMap<String, Object>();
				pendingEndgunOff.put("commandType", pendingCommandType.PC_ENDGUN_4_OFF);

				HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
				pendingCmd1.put("commandType", pendingCommandType.PC_ENDGUN_4_TABLE);
				pendingCmd1.put("tableName", currentSpeedTable.name);

				if (thisActiveSpeedTable != tempActiveSpeedTable)
				{
					pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
				}
				else
				{
					pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
				}

				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOn);
				pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOff);
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_AUX_RELAY_1)
			{
				// Only units passing isCommanderVP() or isIconLink() handle aux relay 1; for
				// others no command is added or removed.
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP thisCmdrVP = (CommanderVP)thisUnit;
					CommanderVP tempCmdrVP = (CommanderVP)tempUnit;

					currentSpeedTable = tempCmdrVP.getCurrentAuxRelay1Table();
					thisActiveSpeedTable = thisCmdrVP.activeAuxRelay1Table;
					tempActiveSpeedTable = tempCmdrVP.activeAuxRelay1Table;

					PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

					HashMap<String, Object> pendingEndgunOn = new HashMap<String, Object>();
					pendingEndgunOn.put("commandType", pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);

					HashMap<String, Object> pendingEndgunOff = new HashMap<String, Object>();
					pendingEndgunOff.put("commandType", pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);

					HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
					pendingCmd1.put("commandType", pendingCommandType.PC_AUX_RELAY_1_TABLE);
					pendingCmd1.put("tableName", currentSpeedTable.name);

					if (thisActiveSpeedTable != tempActiveSpeedTable)
					{
						pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
					}
					else
					{
						pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
					}

					pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOn);
					pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOff);
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_AUX_RELAY_2)
			{
				// Only units passing isCommanderVP() or isIconLink() handle aux relay 2; for
				// others no command is added or removed.
				if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
				{
					CommanderVP thisCmdrVP = (CommanderVP) thisUnit;
					CommanderVP tempCmdrVP = (CommanderVP) tempUnit;

					currentSpeedTable = tempCmdrVP.getCurrentAuxRelay2Table();
					thisActiveSpeedTable = thisCmdrVP.activeAuxRelay2Table;
					tempActiveSpeedTable = tempCmdrVP.activeAuxRelay2Table;

					PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

					HashMap<String, Object> pendingEndgunOn = new HashMap<String, Object>();
					pendingEndgunOn.put("commandType", pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);

					HashMap<String, Object> pendingEndgunOff = new HashMap<String, Object>();
					pendingEndgunOff.put("commandType", pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);

					HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
					pendingCmd1.put("commandType", pendingCommandType.PC_AUX_RELAY_2_TABLE);
					pendingCmd1.put("tableName", currentSpeedTable.name);

					if (thisActiveSpeedTable != tempActiveSpeedTable)
					{
						pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
					}
					else
					{
						pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
					}

					pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOn);
					pendingCmdAdapter1.removeCmdIfExists(pendingEndgunOff);
				}
			}
			else if (tableListAdapter.thisTableType == pivotTableType.PIVOT_TABLE_VFD)
			{
				// The active VFD index is kept in each unit's linkedCLs entry for the crop link
				// serial, under the activeVFDTable key of its vfd map; the command also carries
				// the crop link alias and serial.
				HashMap<String, Object> thisCropLink = (HashMap<String, Object>)thisUnit.linkedCLs.get(tableListAdapter.cropLinkSerial);
				HashMap<String, Object> thisVFD = (HashMap<String, Object>)thisCropLink.get("vfd");

				HashMap<String, Object> tempCropLink = (HashMap<String, Object>)tempUnit.linkedCLs.get(tableListAdapter.cropLinkSerial);
				HashMap<String, Object> tempVFD = (HashMap<String, Object>)tempCropLink.get("vfd");

				currentSpeedTable = tempUnit.getCurrentVFDTable(tableListAdapter.cropLinkSerial);
				thisActiveSpeedTable = (Integer)thisVFD.get("activeVFDTable");
				tempActiveSpeedTable = (Integer)tempVFD.get("activeVFDTable");

				PendingCommandAdapter pendingCmdAdapter1 = app.currentPendingCmdAdapter;

				HashMap<String, Object> pendingCmd1 = new HashMap<String, Object>();
				pendingCmd1.put("commandType", pendingCommandType.PC_VFD_TABLE);
				pendingCmd1.put("tableName", currentSpeedTable.name);
				pendingCmd1.put("cropLinkAlias", tableListAdapter.cropLinkAlias);
				pendingCmd1.put("cropLinkSerial", tableListAdapter.cropLinkSerial);

				if (thisActiveSpeedTable != tempActiveSpeedTable)
				{
					pendingCmdAdapter1.pendingCommandAdded(pendingCmd1);
				}
				else
				{
					pendingCmdAdapter1.removeCmdIfExists(pendingCmd1);
				}
			}
		}
	}

	/**
	 * Removes eight command types from app.currentPendingCmdAdapter: flat speed, flat rate, speed
	 * table and the five VRI commands, each passed as a map holding only commandType. Returns at
	 * once when no adapter exists.
	 */
	public void removeCommanderVPCommands()
	{
		HashMap<String, Object> pendingCmd;
		RenraRenApplication app = (RenraRenApplication)getApplication();
		PendingCommandAdapter pendingCmdAdapter = app.currentPendingCmdAdapter;
		if (pendingCmdAdapter == null)
			return;

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_FLAT_SPEED);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_FLAT_RATE);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_SPEED_TABLE);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_SEND);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_ENABLE);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_DISABLE);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);

		pendingCmd = new HashMap<String, Object>();
		pendingCmd.put("commandType", pendingCommandType.PC_VRI_IS_DELETE);
		pendingCmdAdapter.removeCmdIfExists(pendingCmd);
	}

	/**
	 * Returns the shorter screen side in dp, so the result does not depend on orientation.
	 * Example: 1080 x 2340 px at density 2.625 gives 411.4 x 891.4 dp, so 411.4 is returned.
	 */
	public float getSmallestWidthDp()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPx = displayMetrics.widthPixels;
		int heightPx = displayMetrics.heightPixels;
		float widthDp = widthPx / displayMetrics.density;
		float heightDp = heightPx / displayMetrics.density;
		return Math.min(widthDp, heightDp);
	}
}
