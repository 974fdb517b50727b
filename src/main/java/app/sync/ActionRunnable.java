/*
 * Runs one UI or background action chosen by taskId, casting payload to the type that case
 * expects, so a taskId paired with a payload of another type fails with ClassCastException inside
 * run. The UI actions close a progress view and open the next screen, show a reply dialog, cache a
 * loaded page of groups, refresh a list, reset a pager or pull a drawer into view. The other
 * actions drop a client binder, clean up a sent log batch, re-check pending logs and forward
 * pending crash reports with any native minidump. Both fields are final and set by a constructor,
 * and each run performs exactly one case.
 */
package app.sync;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout$LayoutParams;
import androidx.viewpager.widget.ViewPager;

import com.microsoft.appcenter.crashes.Crashes;
import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import cache.CacheHolder;
import app.clients.ClientRegistry;
import app.core.ContextHolder;
import app.core.SelectionManager;
import app.crashes.CrashReportSink;
import app.crashes.ReportPair;
import app.dialog.OptionsDialogListener;
import app.files.FileStorage;
import app.frames.CrashAttachment;
import app.frames.ReportData;
import app.frames.ReportProperties;
import app.lists.ListRefresher;
import app.logs.ErrorMeta;
import app.logs.LogEntry;
import app.messaging.ImsConnection;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.RequestCallback;
import app.model.ResultCode;
import app.model.ThreadInfo;
import app.post.PostRunnable;
import app.post.ResultCallback;
import app.storage.LogChannel;
import app.storage.LogGroupState;
import app.ui.SelectionView;
import app.ui.SoftKeyboardFocusListener;
import app.ui.YesSendMessageListener;
import app.state.AppState;
import drawer.DrawerDragCallback;

public final class ActionRunnable implements Runnable {
	/**
	 * Picks the case in run: ids 0 to 10 each have their own case, and any other value, negative
	 * included, reaches the default, which expects a ViewPager.
	 */
	public final int taskId;
	/**
	 * Read only through the cast in the case that taskId selects.
	 */
	public final Object payload;

	public ActionRunnable(int id, Object data) {
		taskId = id;
		payload = data;
	}

	/**
	 * Always builds a case 10 task; conn is not stored, and run later reads the sink of the
	 * PostRunnable.
	 */
	public ActionRunnable(PostRunnable r, ImsConnection conn) {
	this.taskId = 10;
        this.payload = r;
	}

	@Override
	public final void run() {
	// Threshold for case 2: selectedIds joins the cache key only when it holds more than zero
	// elements.
	int scSize = 0;
	switch (taskId) {
		case 0: {
				// The loader wrote a fresh id into activity.searchQuery before posting this task,
				// and that id travels as MESSAGE_ID.
				ScenarioDetailsLoader o = (ScenarioDetailsLoader) payload;
				ScenariosActivity ctx = o.activity;
				ctx.view.dismissProgress();
				Intent groups = new Intent(ctx, SelectGroupsActivity.class);
				String key = ctx.searchQuery;
				int l = SelectGroupsActivity.DEFAULT_VALUE;
				groups.putExtra("MESSAGE_ID", key);
				ctx.startActivity(groups);
				return;
			}
		case 1: {
				ActivityTask app = (ActivityTask) payload;
				SelectGroupsActivity ctx = (SelectGroupsActivity)app.activity;
				ThreadInfo a = (ThreadInfo)app.result;
				ctx.view.dismissProgress();
				// Compose opens at once unless the thread is archived and 0 <= lastActivity <
				// threadId. For example lastActivity 2, threadId 3 and archived true lead to the
				// dialog below, while lastActivity 3 with threadId 3 goes straight to compose.
				if (a.lastActivity < 0 || a.lastActivity >= a.threadId
						|| !a.archived) {
					Object binder = SWNApplication.session.binder;
					// As in ScenarioDetailsLoader, checkCurrentMessage is called with the message
					// id before a SelectionManager field is written.
					SelectionManager.checkCurrentMessage(ctx.messageId);
					SelectionManager.currentAccount = a;
					int l = ComposeMessageActivity.DEFAULT_CODE;
					ctx.startActivity(new Intent(ctx,
							ComposeMessageActivity.class).putExtra(
									"MESSAGE_ID", ctx.messageId));
					return;
				}
				SelectionView o = ctx.view;
				Display d = ((WindowManager) o.context
				.getSystemService("window")).getDefaultDisplay();
				LinearLayout x = new LinearLayout(o.context);
					x.setOrientation(LinearLayout.VERTICAL);
					x.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Dividing before multiplying truncates: a 1920-pixel height gives 1920 / 100
					// = 19, times 20 = 380 rather than 384; a width of 1080 gives 10 times 80 =
					// 800.
					x.setMinimumHeight(d.getHeight() / 100 * 20);
					x.setMinimumWidth(d.getWidth() / 100 * 80);
					x.setGravity(Gravity.CENTER_VERTICAL);

					AlertDialog.Builder alert = new AlertDialog.Builder(o.context);
					EditText text = new EditText(o.context);
					text.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					((LinearLayout.LayoutParams) text.getLayoutParams())
							.setMargins(10, 10, 10, 10);
					text.setSingleLine();
					text.setOnFocusChangeListener(new SoftKeyboardFocusListener(o, 2));

					TextView quest = new TextView(o.context);
					quest.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					quest.setText(a.title);
					quest.setPadding(10, 10, 10, 10);
					quest.setGravity(Gravity.CENTER_HORIZONTAL);

					x.addView(quest);
					x.addView(text);

					alert.setView(x);
					alert.setTitle(o.context.getString(R.string.app_title));
					// OK hands the EditText and the thread to YesSendMessageListener; Cancel hands
					// the EditText to OptionsDialogListener with 4.
					alert.setPositiveButton("OK", new YesSendMessageListener(
							o, text, a));

					alert.setNegativeButton("Cancel", new OptionsDialogListener(
							o, text, 4));
					alert.show();
					return;
			}
		case 2: {
				ActivityDataTask o = (ActivityDataTask) payload;
				SelectGroupsActivity a = (SelectGroupsActivity) o.activity;
				boolean all = a.showingLocal;
				Vector dv = null;
				if (a.selectedIds.size() > scSize) {
					dv = a.selectedIds;
				}
				String s = a.searchQuery;
				// The key lists CODE_2 and showingLocal, then selectedIds only if non-empty and
				// searchQuery only if non-null, so each mix gives a key of its own length: an
				// empty selection with query "abc" yields three elements, and both present yield
				// four.
				Object[] af;
				if (dv != null && s != null) {
					af = new Object[]{ResultCode.CODE_2, all,
						dv, s};
				} else if (dv == null && s != null) {
					af = new Object[]{ResultCode.CODE_2, all,
						s};
				} else if (dv != null && s == null) {
					af = new Object[]{ResultCode.CODE_2, all,
						dv};
				} else {
					af = new Object[]{ResultCode.CODE_2, all};
				}
				// The page is cached under that key and the PageInfo input before onGroupsLoaded
				// receives the same result.
				CacheHolder.put(CacheHolder
						.pageKey(af, (PageInfo) o.input), (PagedResult) o.result);
				a.onGroupsLoaded((PagedResult) o.result);
				return;
			}
		case 3: {
				ListRefresher v = (ListRefresher) payload;
				v.refresh(0);
				return;
			}
		case 4: {
				DrawerDragCallback l = (DrawerDragCallback) payload;
				int vo = l.dragHelper.edgeSize;
				int dg = l.gravity;
				// Gravity 3 is Gravity.LEFT and 5 is Gravity.RIGHT on Android; any gravity other
				// than 3 is handled as the right side.
				boolean dc = dg == 3;
				DrawerLayout drawer = l.drawer;
				View dv = null;
				int l1 = 0;
				int f1;
				// With a missing drawer, f1 is just edgeSize. For example, width 300 and edgeSize 40
				// give f1 = -260.
				if (dc) {
					dv = drawer.findDrawerWithGravity(3);
					f1 = (dv != null
							? -dv.getWidth()
							: 0)
							+ vo;
				} else {
					dv = drawer.findDrawerWithGravity(5);
					// The right drawer's target left edge is the layout width minus edgeSize, so
					// edgeSize pixels show: width 1080 and edgeSize 40 give 1040.
					f1 = drawer.getWidth() - vo;
				}
				// Nothing moves unless the drawer is more hidden than the target: a left drawer
				// must sit left of f1, a right one right of f1. With f1 at 1040, a right drawer at
				// 1080 slides and one at 1000 stays.
				if (dv == null
				|| (!dc || dv.getLeft() >= f1)
						&& (dc || dv.getLeft() <= f1)) {
					return;
				}
				// Only an unlocked drawer, lock mode 0 (LOCK_MODE_UNLOCKED), peeks.
				if (drawer.getDrawerLockMode(dv) != 0) {
					return;
				}
				DrawerLayout$LayoutParams lp = (DrawerLayout$LayoutParams) dv
						.getLayoutParams();
				l.dragHelper.smoothSlideViewTo(dv, f1, dv.getTop());
				// isPeeking is set once the slide has started, and invalidate requests a redraw
				// for it.
				lp.isPeeking = true;
				drawer.invalidate();
				// The drawer on the opposite side, if any, is handed to closeDrawer.
				if (dg == 3) {
					l1 = 5;
				}  else {
				l1 = 3;
			}
				// From here f1 holds a gravity, not a position.
				f1 = l1;
				View oppositeDrawer = drawer.findDrawerWithGravity(f1);
				if (oppositeDrawer != null) {
					drawer.closeDrawer(oppositeDrawer);
				}
				// Every child gets one synthetic ACTION_CANCEL event. Setting
				// childrenCanceledTouch afterwards keeps later runs from sending it again.
				if (!drawer.childrenCanceledTouch) {
					long now = SystemClock.uptimeMillis();
					MotionEvent cancelEvent = MotionEvent.obtain(now,
							now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
					l1 = drawer.getChildCount();
					for (int i = 0; i < l1; i++) {
						drawer.getChildAt(i).dispatchTouchEvent(cancelEvent);
					}
					cancelEvent.recycle();
					drawer.childrenCanceledTouch = true;
				}
				return;

			}
		case 5: {
				ClientRegistry c = (ClientRegistry) payload;
					// The client's messenger binder is what gets removed from the service's
					// clients.
					c.service.clients.remove((
						(Messenger) c.client.messenger).getBinder());
				return;
			}
		case 6:	{
			ResultCallback o = (ResultCallback) payload;
			o.run();
			return;
			}
	case 7: {
				RequestCallback cb = (RequestCallback) payload;
				// target, owner and payload carry the log channel, the group state and the batch
				// id.
				LogChannel im = (LogChannel)cb.target;
				LogGroupState qs =(LogGroupState)cb.owner;
				String acv = (String)cb.payload;
				// Removing the batch first makes the task one-shot: a second run with the same id
				// finds nothing and returns before touching storage.
				List ba = (List) qs.pendingBatches.remove(acv);
				if (ba == null) {
					return;
				}
				FileStorage storage = im.fileStorage;
				String hy = qs.name;
				// Ids are keyed by group name followed by batch id, so group "logs" with batch
				// "b1" uses "logsb1". For each id, its file under the group's directory, its "oid"
				// row and its pendingIds entry are dropped.
				List el = (List) storage.groupIds.remove(hy + acv);
				File dir = new File(storage.directory, hy);
				if (el != null) {
					Iterator kl = el.iterator();
					while (kl.hasNext()) {
						Long lim = (Long)kl.next();
						File idFile = FileStorage.fileFor(dir, lim);
						idFile.delete();
						storage.database.delete(
								"oid", lim);
						storage.pendingIds.remove(
								lim);
					}
				}
				// Without a context the entries are not re-posted, but flush still runs.
				ContextHolder log = qs.context;
				if (log != null) {
					Iterator it = ba.iterator();
					while (it.hasNext()) {
						LogEntry l = (LogEntry) it.next();
						ImsConnection afd = new ImsConnection(
								log);
						PostRunnable gu = new PostRunnable(
								log, l, afd, 3);
						// Each entry gets its own connection and a PostRunnable with code 3,
						// posted while holding the service's lock.
						Crashes w = (Crashes)log.service;
						synchronized (w) {
							w.post(gu, null, null);
						}
					}
				}
				im.flush(qs);
				return;
			}
	case 8: {
				LogGroupState state = (LogGroupState)payload;
				// scheduled is cleared before checkPendingLogs, so it is already false while that
				// check runs.
				state.scheduled = false;
				state.channel.checkPendingLogs(state);
				return;
			}
	case 9:	{
				Crashes o = (Crashes)payload;
				Iterator it = o.pendingReports.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					ReportPair stdTableElem = (ReportPair) entry.getValue();
					ErrorMeta er = (ErrorMeta) stdTableElem.metadata.connection;
					ReportData rt = stdTableElem.report;
					CrashAttachment a = null;
					File dumpFile = null;
					// Only reports whose metadata names the SDK "appcenter.ndk" get a minidump
					// attachment.
					if (er != null && "appcenter.ndk".equals(er.sdkName)) {
						ReportProperties ps = rt.properties;
						// Both paths are cleared on the report as they are read, and fallbackPath
						// is consulted only when dumpPath is null.
						String hb = ps.dumpPath;
						ps.dumpPath = null;
						if (hb == null) {
							hb = ps.fallbackPath;
							ps.fallbackPath = null;
						}
						if (hb != null) {
							byte[] gd;
							dumpFile = new File(hb);
							// The buffer is sized from the file length cast to int. On an
							// IOException the attachment is still built, with null data, which the
							// check below keeps out of the queue.
							gd = new byte[(int)dumpFile.length()];
							try {
								FileInputStream fgd = new FileInputStream(dumpFile);
								try {
									(new DataInputStream(fgd)).readFully(gd);
								} finally {
									fgd.close();
								}
							} catch (IOException e) {
								dumpFile.getAbsolutePath();
								gd = null;
							}
							a = new CrashAttachment();
							a.data = gd;
							a.fileName = "minidump.dmp";
							a.contentType = "application/octet-stream";
						}
					}
					// The report is queued with 2 before its attachment with 1, and the attachment
					// links back through errorId, set to the report id.
					o.channel.enqueue(rt, "groupErrors", 2);
					if (a != null) {
						UUID fs = rt.id;
						Iterable y = Collections.singleton(a);
						if (y == null) {
							fs.toString();
						} else {
							Iterator itr = y.iterator();
							while (itr.hasNext()) {
								CrashAttachment ps = (CrashAttachment)itr.next();
								if (ps != null) {
									ps.id = UUID.randomUUID();
									ps.errorId = fs;
									if (ps.id != null
											&& ps.errorId != null && ps.contentType != null) {
										byte[] fl = ps.data;
										if (fl != null) {
											// Only data of at most 7340032 bytes reaches enqueue.
											if (fl.length > 7340032) {
												Locale AR = Locale.ENGLISH;
											} else {
												o.channel.enqueue(ps, "groupErrors", 1);
											}
										}
									}
								}
							}
						}
						// The dump file is deleted whether or not its data was queued.
						dumpFile.delete();
					}
					rt.id.toString();
					// Removing through the iterator drops the entry from pendingReports without a
					// ConcurrentModificationException; the ".json" file for that entry's key is
					// then deleted if errorLogFile returns one.
					it.remove();
					UUID uid = (UUID) entry.getKey();
					File f = AppState.errorLogFile(uid, ".json");
					if (f != null) {
						f.getName();
						f.delete();
					}
				}
				return;
			}
		case 10: {
			CrashReportSink gu = (CrashReportSink) ((PostRunnable) payload).sink;
			// processPending runs on the sink held by the PostRunnable payload.
			gu.processPending();
			return;}
		default: {
				// Any unmatched taskId shows the pager's first page.
				ViewPager pager = (ViewPager) payload;
				pager.setCurrentItem(0);
			}
		}
		}
	
	
}
