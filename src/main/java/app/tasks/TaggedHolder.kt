/*
 * Lets one class serve as many unrelated callbacks and helpers by storing a single value whose
 * type depends on the integer kind chosen at construction. Each method casts value to the type it
 * needs, so calling a method meant for another kind fails with a ClassCastException. The only
 * exception is a nullable cast, which lets null through. Matroska parsing runs through
 * parseElement for integer elements and parseBlock for binary ones, and both read and update the
 * MkvExtractor held as value. The CasAdapter callbacks clear the activity's handler reference and
 * report a statistic, ignoring any exception those two steps throw.
 */
package app.tasks

import ads.AdManager
import ads.manager.CasAdapter
import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.TextView
import callbacks.ContextProvider
import charsets.TextEncodings
import com.velvovik.adapters.exchange.rendering.video.k_2
import com.google.gson.q_2
import com.jalvono.ftdunlim.GameStateManager
import com.jalvono.ftdunlim.LevelFragment
import com.jalvono.ftdunlim.MainActivity
import com.jalvono.ftdunlim.TimerControl
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO
import com.jalvono.ftdunlim.template.FTDLikeMainActivity
import com.jalvono.ftdunlim.template.MainActivityFTD
import com.unity3d.ads.IUnityAdsTokenListener
import compat.ExecutorCloser
import compat.Releasable
import content.PlatformContentInfo
import core.AppHolder
import extractor.EncryptionData
import extractor.ExtractorInput
import handlers.AsyncHandlers
import instances.InstanceAllocator
import instances.ObjectConstructor
import matroska.MkvExtractor
import matroska.Track
import media.ColorMapping
import media.MediaParseException
import migration.Migration
import ads.AdNetwork
import options.OptionPool
import options.OptionSet
import provider.ResultHandler
import reader.StreamReader
import text.TextViewHelper
import threads.WorkerThreadFactory
import views.ViewAction
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Arrays
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Holds one value whose meaning depends on [kind]; each member serves the kind that uses it.
 */
class TaggedHolder : ResultHandler, Releasable, ViewAction, ObjectConstructor,
	com.velvovik.adapters.exchange.rendering.mraid.handler.a_2,
	com.velvovik.adapters.exchange.rendering.loading.c_2,
	IUnityAdsTokenListener, TimerControl, ContextProvider {

	/**
	 * Kinds fixed by constructors: 1 StreamReader, 3 thread pool, 6 provider client, 8 OptionSet,
	 * 9 content info, 12 OptionPool, 17 LinkedHashMap, 18 TextViewHelper and 28 UUID. Methods also
	 * branch on 14, 19 and 26, which come only through the (value, kind) constructor.
	 */
	val kind: Int
	/**
	 * Mutable, so callers can install or replace the value after construction, for example when
	 * the value is left null by the (kind, flag) constructor.
	 */
	var value: Any? = null

	constructor(kind: Int, flag: Boolean) {
		this.kind = kind
	}

	constructor(value: Any?, kind: Int) {
		this.kind = kind
		this.value = value
	}

	constructor(kind: Int) {
		this.kind = kind
		// Only 8, 12 and 17 get a container, and every other kind gets a main-looper Handler.
		when (kind) {
			8 -> value = OptionSet(0)
			12 -> value = OptionPool(10)
			17 -> value = LinkedHashMap<Any?, Any?>()
			else -> {
				// An asynchronous handler on the main looper.
				val mainLooper = Looper.getMainLooper()
				val handler: Handler
				// From API 28 the platform creates the asynchronous handler. Older releases reach
				// the hidden Handler(Looper, Callback, boolean) constructor by reflection, passing
				// true for async.
				if (Build.VERSION.SDK_INT >= 28) {
					handler = AsyncHandlers.create(mainLooper)
				} else {
					// Any reflection failure falls back to a plain synchronous Handler on the main
					// looper and logs a warning, so construction itself never fails for that
					// reason.
					handler = try {
						Handler::class.java
							.getDeclaredConstructor(
								Looper::class.java,
								Handler.Callback::class.java,
								Boolean::class.javaPrimitiveType
							)
							.newInstance(mainLooper, null, true)
					} catch (e: IllegalAccessException) {
						Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
						Handler(mainLooper)
					} catch (e: InstantiationException) {
						Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
						Handler(mainLooper)
					} catch (e: NoSuchMethodException) {
						Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
						Handler(mainLooper)
					} catch (e: InvocationTargetException) {
						// If the constructor was found but threw, its own exception surfaces.
						// RuntimeException and Error are rethrown unchanged, and checked causes
						// are wrapped in RuntimeException.
						val cause = e.cause
						if (cause is RuntimeException) {
							throw cause
						}
						if (cause is Error) {
							throw cause
						}
						throw RuntimeException(cause)
					}
				}
				value = handler
			}
		}
	}

	constructor(view: TextView) {
		kind = 18
		value = TextViewHelper(view)
	}

	constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) {
		kind = 9
		// API 25 and later get PlatformContentInfo, and earlier releases get c_2 with the same
		// three arguments.
		if (Build.VERSION.SDK_INT >= 25) {
			value = PlatformContentInfo(uri, description, linkUri)
		} else {
			value = com.velvovik.adapters.exchange.rendering.sdk.c_2(uri, description, linkUri)
		}
	}

	constructor(uuid: UUID, version: Int, data: ByteArray?) {
		kind = 28
		value = uuid
	}

	constructor(stream: InputStream) {
		kind = 1
		value = StreamReader(stream, TextEncodings.DEFAULT)
	}

	constructor(threadFactory: WorkerThreadFactory?) {
		kind = 3
		// No core threads, an unbounded maximum and a SynchronousQueue mean each submitted task
		// starts a new thread unless one is idle. Threads idle for 60 seconds are ended, so an
		// unused pool holds no threads.
		value = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
	}

	constructor(context: Context, uri: Uri) {
		kind = 6
		// acquireUnstableContentProviderClient returns null when no provider matches the uri, and
		// query and close both accept that null.
		value = context.contentResolver.acquireUnstableContentProviderClient(uri)
	}

	override fun a(m: String?) {
		// Kind 19 expects a g_2 controller as value. Every other kind expects a WeakReference to a
		// k_2.
		when (kind) {
			19 -> {
				val controller = value as com.velvovik.adapters.exchange.rendering.interstitial.g_2
				val webView = controller.f
				// Only when controller.f and its MRAID interface both exist does it copy f into i,
				// set p and call d(). Otherwise it just logs.
				if (webView != null && webView.getMRAIDInterface() != null) {
					controller.f.getMRAIDInterface().g!!
					controller.i = controller.f
					controller.p = true
					controller.d()
				} else {
					com.velvovik.adapters.exchange.a_2.b(
						2, "zz",
						"handleExpandPropertiesResult: WebViewBase or MraidInterface is null. Skipping."
					)
				}
				return
			}

			else -> {
				// The referent may already be collected, and then the call only logs at level 5.
				val creative = (value as WeakReference<*>).get() as k_2?
				if (creative == null) {
					com.velvovik.adapters.exchange.a_2.b(5, "zw", "VideoCreative is null")
				} else {
					creative.m = m
					creative.j_3.l = m
					// Any failure in y() is sent to e.b as a b_2, with foreign throwables wrapped
					// by their toString. It returns before h is updated or e.a() runs.
					try {
						creative.y()
					} catch (e: com.velvovik.adapters.exchange.api.exceptions.b_2) {
						creative.e.b(e)
						return
					} catch (e: Throwable) {
						creative.e.b(com.velvovik.adapters.exchange.api.exceptions.b_2(e.toString()))
						return
					}
					// Reached only after y() succeeded: k is copied into h, then e.a() signals
					// success.
					creative.h = creative.k
					creative.e.a()
				}
				return
			}
		}
	}

	/**
	 * Same kind split as a(): kind 19 only logs the error with an "ExpandProperties failed: "
	 * prefix.
	 */
	override fun b(error: Exception?) {
		when (kind) {
			19 -> {
				com.velvovik.adapters.exchange.rendering.interstitial.g_2.v
				androidx.fragment.app.p_2.q(error, StringBuilder("ExpandProperties failed: "), "zz")
				return
			}

			else -> {
				val creative: com.velvovik.adapters.exchange.rendering.models.h_2? =
					(value as WeakReference<*>).get() as k_2?
				if (creative == null) {
					com.velvovik.adapters.exchange.a_2.b(5, "zw", "VideoCreative is null")
				} else if (error is com.velvovik.adapters.exchange.api.exceptions.b_2) {
					creative.e.b(error)
				} else {
					creative.e.b(
						com.velvovik.adapters.exchange.api.exceptions.b_2("Preloading failed: " + error)
					)
				}
				return
			}
		}
	}

	/**
	 * Reads the stored start time in milliseconds from the shared GameParamsSTO, not from the
	 * fragment.
	 */
	override fun getStartTime(): Long {
		(value as LevelFragment).getGameManager() as GameStateManager
		return (AppHolder.instance.getSto() as GameParamsSTO).hintRecoveryStartedOnTimeMsec
	}

	/**
	 * Types are checked in order: AutoCloseable first, then ExecutorService through
	 * ExecutorCloser, and finally ContentProviderClient.release(). A null value does nothing. Any
	 * other type throws ClassCastException.
	 */
	override fun close() {
		val client = value
		if (client != null) {
			if (client is AutoCloseable) {
				client.close()
				return
			}
			if (client is ExecutorService) {
				ExecutorCloser.close(client)
				return
			}
			(client as ContentProviderClient).release()
		}
	}

	/**
	 * Kind 14 treats value as a Class and allocates it through InstanceAllocator, turning any
	 * failure into a RuntimeException that names the type.
	 */
	override fun construct(): Any? {
		when (kind) {
			14 -> {
				val type = value as Class<*>?
				try {
					return InstanceAllocator.current.allocate(type)
				} catch (ex: Exception) {
					throw RuntimeException(
						"Unable to create instance of " + type + ". " + "Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
						ex
					)
				}
			}

			else -> {
				// value must be a parameterized type whose first argument is a concrete Class. For
				// EnumMap<Color, String> the key class is Color, and the result is an empty
				// EnumMap for it. A raw EnumMap or a type-variable argument throws q_2.
				val type = value as Type
				if (type !is ParameterizedType) {
					throw q_2("Invalid EnumMap type: $type")
				}
				val elementType = type.actualTypeArguments[0]
				if (elementType !is Class<*>) {
					throw q_2("Invalid EnumMap type: $type")
				}
				// The enum key type is only known at runtime.
				@Suppress("UNCHECKED_CAST")
				return EnumMap<Nothing, Any?>(elementType as Class<Nothing>)
			}
		}
	}

	/**
	 * Converts the configured recovery period from seconds to milliseconds. For example, 30
	 * seconds gives 30000.
	 */
	override fun getElapsed(): Long =
		((value as LevelFragment).getGameManager() as GameStateManager).getHintConfig().getHintRecoveryPeriodSec() * 1000L

	/**
	 * Grants one hint only while the count is below the maximum (see isPaused), then refreshes the
	 * fragment's menu.
	 */
	override fun reset() {
		val fragment = value as LevelFragment
		if (isPaused()) {
			(fragment.getGameManager() as GameStateManager).addHints(1, 1)
			fragment.updateFirstTimerMenu(fragment.menu)
		}
	}

	override fun onShow(content: com.velvovik.internal.content.d_2?) {
		val adapter = value as CasAdapter
		adapter.rewardedListener = content
		val adContext = adapter.adContext
		val manager = adContext.manager as AdManager
		// showingNetwork is cleared only while the manager is not suspended and a rewarded ad is
		// marked as showing.
		if (!manager.isSuspended && manager.isRewardedShowing) {
			System.currentTimeMillis()
			manager.showingNetwork = null
		}
		// Clearing the handler reference and the "show" statistic are best effort, and any
		// exception is swallowed so the callback still finishes. The statistic carries
		// listener.e.d(), or "NULL" without a listener.
		try {
			((adContext.manager as AdManager).adHost.activity as MainActivity).clearHandlerRef()
			val listener = adapter.rewardedListener
			adapter.reportStat("show", if (listener != null) listener.e.d() else "NULL", true)
		} catch (ignored: Exception) {
		}
	}

	override fun query(
		uri: Uri,
		projection: Array<out String?>?,
		selectionArgs: Array<out String?>?
	): Cursor? {
		// A null client yields null instead of throwing.
		val client = value as ContentProviderClient? ?: return null
		try {
			// The selection is fixed to "query = ?", so selectionArgs must hold exactly the one
			// value bound to it. RemoteException is logged and mapped to null.
			return client.query(uri, projection, "query = ?", selectionArgs, null, null)
		} catch (e: RemoteException) {
			Log.w("FontsProvider", "Unable to query the content provider", e)
			return null
		}
	}

	/**
	 * A null value passes both nullable casts and is returned as null.
	 */
	override fun getContext(): Any? {
		return when (kind) {
			26 -> value as MainActivityFTD?
			else -> value as FTDLikeMainActivity?
		}
	}

	override fun onLoadFailed(s: String?) {
		val adapter = value as CasAdapter
		val adContext = adapter.adContext
		val manager = adContext.manager as AdManager
		val network = manager.showingNetwork
		val cas = AdNetwork.CAS
		// The identity comparison means only a failure while CAS is the showing network is
		// reported as a rewarded show failure.
		if (network === cas) {
			manager.onRewardedShowFailed(cas)
		}
		try {
			((adContext.manager as AdManager).adHost.activity as MainActivity).clearHandlerRef()
			adapter.reportStat("fail", s, true)
		} catch (e: Exception) {
		}
		// Cleared after the report, even when the report threw.
		adapter.rewardedListener = null
	}

	override fun advancePage(view: View?): Boolean {
		val pager = view as androidx.viewpager2.widget.b_2
		val manager = value as com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.a_2
		// The next index comes from the pager passed in, but the scroll is applied to manager.e,
		// and only while its s flag is set.
		val nextItem: Int = pager.getCurrentItem() + 1
		val viewpager = manager.e as androidx.viewpager2.widget.b_2
		if (viewpager.s) {
			viewpager.e(nextItem, true)
		}
		// Returns true whether or not a scroll happened.
		return true
	}

	/**
	 * True when unlimited hints are in effect, either through GameStateManager.isUnlimitedWorked()
	 * or a purchase, and the purchase is not suspended.
	 */
	override fun isRunning(): Boolean {
		(value as LevelFragment).getGameManager() as GameStateManager
		return (GameStateManager.isUnlimitedWorked() || (AppHolder.instance.getSto() as GameParamsSTO).isUnlimitedHintPurchased)
			&& !(AppHolder.instance.getSto() as GameParamsSTO).isUnlimitedHintPurchaseSuspended
	}

	/**
	 * True while the total hint count is below the configured maximum. For example, with a maximum
	 * of 3 and 2 hints held it returns true.
	 */
	override fun isPaused(): Boolean {
		val manager = (value as LevelFragment).getGameManager() as GameStateManager
		return !(GameStateManager.allHintsCount() >= manager.getHintConfig().getMaxHintsCount())
	}

	/**
	 * Only true adds the option, and false leaves the set unchanged.
	 */
	fun applyOption(option: Int, enable: Boolean) {
		val options = value as OptionSet
		if (enable) {
			options.add(option)
		}
	}

	/**
	 * Migrations are grouped by start version, then keyed by end version, so a migration from 1 to
	 * 2 is stored at map[1][2].
	 */
	fun addMigrations(vararg migrations: Migration) {
		for (migration in migrations) {
			val start: Int = migration.startVersion
			val end: Int = migration.endVersion
			@Suppress("UNCHECKED_CAST")
			val migrationMap = value as LinkedHashMap<Int, TreeMap<Int, Migration>>
			// getOrPut creates the inner TreeMap the first time a start version is seen. The
			// TreeMap keeps end versions in ascending order.
			val startMigrations: TreeMap<Int, Migration> = migrationMap.getOrPut(start) { TreeMap() }
			// A second migration with the same start and end replaces the first, with a warning
			// logged.
			if (startMigrations.containsKey(end)) {
				Log.w(
					"ROOM",
					"Overriding migration " + startMigrations.get(end) + " with " + migration
				)
			}
			startMigrations.put(end, migration)
		}
	}

	/**
	 * parseBlock may be called more than once for the same block, and blockState records progress:
	 * 0 means the track number has not been read, 1 means the header is pending, and 2 means
	 * samples are being written. Each stage runs only once per block.
	 */
	@Throws(MediaParseException::class)
	fun parseBlock(id: Int, contentSize: Int, input: ExtractorInput) {
		val state = value as MkvExtractor
		val varintReader = state.varintReader
		val tracks = state.tracks
		val scratch = state.seekEntryScratch
		val blockScratch = state.blockScratch

		// 161 is a Block inside a BlockGroup, 163 a SimpleBlock.
		if (id == 161 || id == 163) {
			// Stage 0 also clears blockDurationUs and resets blockScratch to empty, so later
			// header reads start at offset 0.
			if (state.blockState == 0) {
				// Read the track number.
				state.blockTrackNumber = varintReader.readUnsignedVarint(input, false, true, 8).toInt()
				state.blockTrackNumberLength = varintReader.lastLength
				state.blockDurationUs = -9223372036854775807L
				state.blockState = 1
				blockScratch.reset(0)
			}
			// Tracks are looked up by the track number read in stage 0.
			val track = tracks.get(state.blockTrackNumber) as Track?
			if (track == null) {
				// Unknown track number: skip the remainder of the block.
				input.skipFully(contentSize - state.blockTrackNumberLength)
				state.blockState = 0
				return
			}
			track.output!!
			if (state.blockState == 1) {
				// Read the relative timecode (2 bytes) and flags (1 byte).
				state.readScratch(input, 3)
				// Lacing is taken from bits 1 and 2 of the flags byte. For example, flags 0x06
				// give lacing 3 and flags 0x02 give lacing 1.
				val lacing = (blockScratch.data[2].toInt() and 0x06) shr 1
				if (lacing == 0) {
					state.blockSampleCount = 1
					// The sample-size array is reused when it is already large enough. Otherwise
					// it grows to the larger of double its size and the needed count.
					var sizes: IntArray? = state.blockSampleSizes
					if (sizes == null) {
						sizes = IntArray(1)
					} else if (sizes.size < 1) {
						sizes = IntArray(Math.max(sizes.size * 2, 1))
					}
					state.blockSampleSizes = sizes
					// Without lacing, the single sample takes the rest of the block. For example,
					// contentSize 500 with a 1-byte track number leaves 500 - 1 - 3 = 496 bytes.
					sizes[0] = contentSize - state.blockTrackNumberLength - 3
				} else {
					// Read the sample count (1 byte).
					state.readScratch(input, 4)
					// The stored count is one less than the real one, so a byte of 4 means 5
					// samples.
					val sampleCount = (blockScratch.data[3].toInt() and 0xFF) + 1
					state.blockSampleCount = sampleCount
					var sizes: IntArray? = state.blockSampleSizes
					if (sizes == null) {
						sizes = IntArray(sampleCount)
					} else if (sizes.size < sampleCount) {
						sizes = IntArray(Math.max(sizes.size * 2, sampleCount))
					}
					state.blockSampleSizes = sizes
					if (lacing == 2) {
						// Fixed-size lacing.
						val laceSize = (contentSize - state.blockTrackNumberLength - 4) / state.blockSampleCount
						Arrays.fill(sizes, 0, state.blockSampleCount, laceSize)
					} else if (lacing == 1) {
						// Xiph lacing.
						var laceSizeSum = 0
						var headerSize = 4
						// Each size except the last is the sum of its bytes up to the first byte
						// below 255. For example, bytes 255 and 10 give 265.
						for (i in 0 until state.blockSampleCount - 1) {
							sizes[i] = 0
							var byteValue: Int
							do {
								state.readScratch(input, ++headerSize)
								byteValue = blockScratch.data[headerSize - 1].toInt() and 0xFF
								sizes[i] += byteValue
							} while (byteValue == 0xFF)
							laceSizeSum += sizes[i]
						}
						// The last sample gets whatever the header and the earlier samples leave.
						sizes[state.blockSampleCount - 1] =
							contentSize - state.blockTrackNumberLength - headerSize - laceSizeSum
					} else if (lacing == 3) {
						// EBML lacing.
						var laceSizeSum = 0
						var headerSize = 4
						for (i in 0 until state.blockSampleCount - 1) {
							sizes[i] = 0
							state.readScratch(input, ++headerSize)
							// A zero first byte has no leading one bit, so the varint length
							// cannot be found.
							if (blockScratch.data[headerSize - 1].toInt() == 0) {
								throw MediaParseException.malformed(null, "No valid varint length mask found")
							}
							var length: Long = 0
							// A leading one at bit position j means the varint is j + 1 bytes
							// long. Its marker bit is masked off, and the remaining bytes are
							// appended big-endian.
							for (j in 0..7) {
								val mask = 1 shl (7 - j)
								if (blockScratch.data[headerSize - 1].toInt() and mask != 0) {
									val readPosition = headerSize - 1
									headerSize += j
									state.readScratch(input, headerSize)
									length =
										(blockScratch.data[readPosition].toInt() and 0xFF and mask.inv()).toLong()
									for (k in readPosition + 1 until headerSize) {
										length = length shl 8
										length = length or (blockScratch.data[k].toInt() and 0xFF).toLong()
									}
									// The first lace size is absolute; any later one is the signed
									// difference to the previous size.
									if (i > 0) {
										// A later size is stored as an offset value. Subtracting
										// 2^(6 + 7j) - 1 turns it into a signed difference, so for
										// a 1-byte value (j = 0), 70 becomes 70 - 63 = +7.
										length -= (1L shl (6 + j * 7)) - 1
									}
									break
								}
							}
							// Rejects values that do not fit an Int before they are narrowed.
							if (length < Int.MIN_VALUE || length > Int.MAX_VALUE) {
								throw MediaParseException.malformed(null, "EBML lacing sample size out of range.")
							}
							val laceSize = length.toInt()
							// A signed difference is added to the previous sample's size. For
							// example, a first size of 100 and a difference of +7 give a second
							// size of 107.
							sizes[i] = if (i == 0) laceSize else sizes[i - 1] + laceSize
							laceSizeSum += sizes[i]
						}
						sizes[state.blockSampleCount - 1] =
							contentSize - state.blockTrackNumberLength - headerSize - laceSizeSum
					} else {
						throw MediaParseException.malformed(null, "Unexpected lacing value: $lacing")
					}
				}
				// Signed 16-bit relative timecode.
				val timecode = (blockScratch.data[0].toInt() shl 8) or (blockScratch.data[1].toInt() and 0xFF)
				// Byte.toInt() keeps the sign of the high byte, so bytes 0xFF and 0xFE give -2.
				// The scaled timecode is then added to the cluster's time.
				state.blockTimeUs = state.scaleTimecodeToUs(timecode.toLong()) + state.clusterTimecodeUs
				// Audio samples and SimpleBlocks with the keyframe bit set are keyframes.
				state.blockFlags =
					if (track.type == 2 || (id == 163 && (blockScratch.data[2].toInt() and 0x80) == 0x80)) 1 else 0
				// Moving to state 2 keeps a repeated call from reading the header again, while
				// blockSampleIndex restarts at the first sample.
				state.blockState = 2
				state.blockSampleIndex = 0
			}
			if (id == 163) {
				// For SimpleBlock, sample data can be written and committed right away.
				while (state.blockSampleIndex < state.blockSampleCount) {
					// Each laced sample is placed after the previous one by its index times the
					// track's default duration, converted from ns to us. For example, 20000000 ns
					// at index 2 adds 40000 us.
					val size = state.writeSampleData(
						input, track, state.blockSampleSizes!![state.blockSampleIndex], false
					)
					state.commitSampleToOutput(
						track,
						state.blockTimeUs + state.blockSampleIndex * track.defaultSampleDurationNs / 1000,
						state.blockFlags,
						size,
						0
					)
					state.blockSampleIndex++
				}
				state.blockState = 0
			} else {
				// For Block, the samples are committed once the whole BlockGroup is read.
				while (state.blockSampleIndex < state.blockSampleCount) {
					// Each slot is overwritten with the size writeSampleData returns, for the
					// later commit to use.
					val sizes = state.blockSampleSizes!!
					sizes[state.blockSampleIndex] =
						state.writeSampleData(input, track, sizes[state.blockSampleIndex], true)
					state.blockSampleIndex++
				}
			}
		} else {
			when (id) {
				165 -> {
					// Additional data is handled only after a block header has been parsed, that
					// is, in state 2.
					if (state.blockState == 2) {
						val track = tracks.get(state.blockTrackNumber) as Track?
						val additionalId = state.blockAdditionalId
						val additionalData = state.blockAdditionalData
						// Bytes are kept in blockAdditionalData only for additional id 4 on a
						// V_VP9 track. Any other combination is skipped.
						if (additionalId == 4 && "V_VP9" == track!!.codecId) {
							additionalData.reset(contentSize)
							input.readFully(additionalData.data, 0, contentSize)
							return
						}
						input.skipFully(contentSize)
					}
				}

				16877 -> {
					state.assertInTrackEntry(id)
					val track = state.currentTrack
					val addIdType = track.blockAddIdType
					// Config bytes are stored only for those two blockAddIdType values, and any
					// other type skips the element.
					if (addIdType != 1685485123 && addIdType != 1685480259) {
						input.skipFully(contentSize)
						return
					}
					val configBytes = ByteArray(contentSize)
					track.dolbyVisionConfigBytes = configBytes
					input.readFully(configBytes, 0, contentSize)
				}

				16981 -> {
					state.assertInTrackEntry(id)
					val strippedBytes = ByteArray(contentSize)
					state.currentTrack.sampleStrippedBytes = strippedBytes
					input.readFully(strippedBytes, 0, contentSize)
				}

				18402 -> {
					// The key id is read before the track-entry check, then wrapped in
					// EncryptionData(1, keyId, 0, 0) on the current track.
					val encryptionKeyId = ByteArray(contentSize)
					input.readFully(encryptionKeyId, 0, contentSize)
					state.assertInTrackEntry(id)
					state.currentTrack.cryptoData = EncryptionData(1, encryptionKeyId, 0, 0)
				}

				21419 -> {
					// Right-aligns up to 4 bytes in a zeroed 4-byte buffer and reads them as a
					// big-endian unsigned int. For example, 2 bytes 0x12 0x34 become 0x1234 =
					// 4660.
					Arrays.fill(scratch.data, 0.toByte())
					input.readFully(scratch.data, 4 - contentSize, contentSize)
					scratch.setPosition(0)
					state.seekEntryId = scratch.readUnsignedInt().toInt()
				}

				25506 -> {
					state.assertInTrackEntry(id)
					val codecPrivate = ByteArray(contentSize)
					state.currentTrack.codecPrivate = codecPrivate
					input.readFully(codecPrivate, 0, contentSize)
				}

				30322 -> {
					state.assertInTrackEntry(id)
					val projectionData = ByteArray(contentSize)
					state.currentTrack.projectionData = projectionData
					input.readFully(projectionData, 0, contentSize)
				}

				else -> throw MediaParseException.malformed(null, "Unexpected id: $id")
			}
		}
	}

	/**
	 * Returns the global hint total from GameStateManager.
	 */
	fun getHintsCount(): Int {
		(value as LevelFragment).getGameManager() as GameStateManager
		return GameStateManager.allHintsCount()
	}

	override fun onClosed() {
		val adapter = value as CasAdapter
		val adContext = adapter.adContext
		val tracker = (adContext.manager as AdManager).statTracker
		val adUnitId = adContext.adUnitId as String?
		val placement = adContext.placement as String?
		val cas = AdNetwork.CAS
		// The close is reported with null for the second and third arguments, and with the
		// context's ad unit id and placement.
		tracker.reportAdClose(cas, null, null, adUnitId, placement)
		val manager = adContext.manager as AdManager
		if (!manager.isSuspended && manager.isRewardedShowing) {
			System.currentTimeMillis()
			manager.showingNetwork = null
		}
		// The adapter is told about the close before the "close" statistic is reported.
		adapter.onAdClosed(cas)
		try {
			((adContext.manager as AdManager).adHost.activity as MainActivity).clearHandlerRef()
			val listener = adapter.rewardedListener
			adapter.reportStat("close", if (listener != null) listener.e.d() else "NULL", true)
		} catch (ignored: Exception) {
		}
		// Cleared only after the statistic has read listener.e.d().
		adapter.rewardedListener = null
	}

	/**
	 * Reports the reward and the "complete" statistic but leaves rewardedListener set.
	 */
	override fun onComplete() {
		val adapter = value as CasAdapter
		adapter.reportRewardGranted(AdNetwork.CAS)
		try {
			((adapter.adContext.manager as AdManager).adHost.activity as MainActivity).clearHandlerRef()
			val listener = adapter.rewardedListener
			adapter.reportStat("complete", if (listener != null) listener.e.d() else "NULL", true)
		} catch (ignored: Exception) {
		}
	}

	override fun onUnityAdsTokenReady(s: String?) {
		val source = value as com.velvovik.mediation.core.i_2
		// A null token is passed on as an empty string, so a0 never receives null.
		val token = s ?: ""
		(source as com.velvovik.internal.content.f_2).a0(token)
	}

	/**
	 * Takes an element id and its unsigned integer value. Some ids only validate the value and
	 * throw on anything unsupported. The others store it in the MkvExtractor, usually on the
	 * current track after assertInTrackEntry.
	 */
	@Throws(MediaParseException::class)
	fun parseElement(id: Int, data: Long) {
		// The nullable cast lets the validation-only ids run without an extractor, while every id
		// that writes state asserts non-null.
		val state = value as MkvExtractor?
		when (id) {
			// For these validation ids the value must equal the single accepted number.
			// DocTypeReadVersion accepts 1 or 2.
			20529 -> if (data != 0L) {
				throw MediaParseException.malformed(null, "ContentEncodingOrder $data not supported")
			}

			20530 -> if (data != 1L) {
				throw MediaParseException.malformed(null, "ContentEncodingScope $data not supported")
			}

			131 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.type = data.toInt()
			}

			136 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.flagDefault = data == 1L
			}

			// Block duration and cluster timecode are both converted with scaleTimecodeToUs before
			// storage.
			155 -> state!!.blockDurationUs = state!!.scaleTimecodeToUs(data)

			159 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.channelCount = data.toInt()
			}

			176 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.width = data.toInt()
			}

			179 -> {
				state!!.assertInCues(id)
				state.cueTimesUs.add(state.scaleTimecodeToUs(data))
			}

			186 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.height = data.toInt()
			}

			215 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.number = data.toInt()
			}

			231 -> state!!.clusterTimecodeUs = state!!.scaleTimecodeToUs(data)

			238 -> state!!.blockAdditionalId = data.toInt()

			// Only a position seen while seenCuePosition is false is recorded, and recording sets
			// the flag, so later positions are ignored until something clears it.
			241 -> if (!state!!.seenCuePosition) {
				state.assertInCues(id)
				state.cueClusterPositions.add(data)
				state.seenCuePosition = true
			}

			251 -> state!!.blockHasReferenceBlock = true

			16871 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.blockAddIdType = data.toInt()
			}

			16980 -> if (data != 3L) {
				throw MediaParseException.malformed(null, "ContentCompAlgo $data not supported")
			}

			17029 -> if (data < 1L || data > 2L) {
				throw MediaParseException.malformed(null, "DocTypeReadVersion $data not supported")
			}

			17143 -> if (data != 1L) {
				throw MediaParseException.malformed(null, "EBMLReadVersion $data not supported")
			}

			18401 -> if (data != 5L) {
				throw MediaParseException.malformed(null, "ContentEncAlgo $data not supported")
			}

			18408 -> if (data != 1L) {
				throw MediaParseException.malformed(null, "AESSettingsCipherMode $data not supported")
			}

			// A relative position is made absolute by adding the segment content start. For
			// example, 4096 with the segment starting at 52 gives 4148.
			21420 -> state!!.seekEntryPosition = data + state!!.segmentContentPosition

			21432 -> {
				val mode = data.toInt()
				state!!.assertInTrackEntry(id)
				// Maps 0 to 0, 1 to 2, 3 to 1 and 15 to 3. Any other mode leaves stereoMode
				// unchanged.
				when (mode) {
					0 -> state.currentTrack.stereoMode = 0
					1 -> state.currentTrack.stereoMode = 2
					3 -> state.currentTrack.stereoMode = 1
					15 -> state.currentTrack.stereoMode = 3
				}
			}

			21680 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.displayWidth = data.toInt()
			}

			21682 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.displayUnit = data.toInt()
			}

			21690 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.displayHeight = data.toInt()
			}

			21930 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.flagForced = data == 1L
			}

			// Bits per channel alone is enough to mark the track as having color info.
			21938 -> {
				state!!.assertInTrackEntry(id)
				val track = state.currentTrack
				track.hasColorInfo = true
				track.bitsPerChannel = data.toInt()
			}

			21998 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.maxBlockAdditionId = data.toInt()
			}

			22186 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.codecDelayNs = data
			}

			22203 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.seekPreRollNs = data
			}

			25188 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.audioBitDepth = data.toInt()
			}

			30114 -> state!!.discardPaddingNs = data

			// Values 0 to 3 are copied unchanged, and anything else leaves projectionType as it
			// was.
			30321 -> {
				state!!.assertInTrackEntry(id)
				when (data.toInt()) {
					0 -> state.currentTrack.projectionType = 0
					1 -> state.currentTrack.projectionType = 1
					2 -> state.currentTrack.projectionType = 2
					3 -> state.currentTrack.projectionType = 3
				}
			}

			2352003 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.defaultSampleDurationNs = data.toInt()
			}

			// The raw timecodeScale is stored as read.
			2807729 -> state!!.timecodeScale = data

			21945 -> {
				state!!.assertInTrackEntry(id)
				// Swaps the values: 1 becomes 2 and 2 becomes 1. Other values leave colorRange
				// unchanged.
				when (data.toInt()) {
					1 -> state.currentTrack.colorRange = 2
					2 -> state.currentTrack.colorRange = 1
				}
			}

			21946 -> {
				state!!.assertInTrackEntry(id)
				// ColorMapping returns -1 for an unmapped value, which leaves the previous
				// colorTransfer in place.
				val colorTransfer = ColorMapping.toColorTransfer(data.toInt())
				if (colorTransfer != -1) {
					state.currentTrack.colorTransfer = colorTransfer
				}
			}

			21947 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.hasColorInfo = true
				// hasColorInfo is set even when the color space value is unmapped and colorSpace
				// is left unchanged.
				val colorSpace = ColorMapping.toColorSpace(data.toInt())
				if (colorSpace != -1) {
					state.currentTrack.colorSpace = colorSpace
				}
			}

			21948 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.maxContentLuminance = data.toInt()
			}

			21949 -> {
				state!!.assertInTrackEntry(id)
				state.currentTrack.maxFrameAverageLuminance = data.toInt()
			}
		}
	}
}
