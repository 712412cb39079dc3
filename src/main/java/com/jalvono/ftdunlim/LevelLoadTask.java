/*
 * Loads one level off the UI thread and then installs it in the waiting game screen.
 * doInBackground reads an encoded level descriptor from a level directory, either from app storage
 * or through FileDownloader. It decodes the descriptor with a key built from game state, parses it
 * with Gson, then reads and decodes each item image and draws the items over the background.
 * Progress is published as a running percentage. onPostExecute then either wires the bitmaps,
 * canvases, zoom attachers and level status into the callback's fragment, or records the failure,
 * retries while extra attempts remain, and otherwise shows an error with the last step reached.
 */
package com.jalvono.ftdunlim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.TextView;

import store.AppHolder;
import codec.ColorConverter;
import levels.LevelFileCache;
import levels.LevelFormat;
import com.google.gson.Gson;
import com.jalvono.ftdunlim.storage.Level;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsProgressSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;
import com.jalvono.ftdunlim.template.GameStateBase;
import com.jalvono.ftdunlim.template.Levels;
import stats.LevelMaxEvent;
import fileio.FileDownloader;
import listeners.AttacherListener;
import prefs.PrefsStore;
import ads.StorageUtils;
import zoom.ZoomAttacher;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The input is a FileEntry naming the level directory and level id, progress arrives as Counter
 * totals, and the result is a LoadResult. gson and presenter must be set before execute, because
 * doInBackground reads both.
 */
public final class LevelLoadTask extends AsyncTask<FileEntry, Counter, LoadResult> {
    /**
     * When null, onPostExecute and onProgressUpdate do nothing, so a load can finish with no
     * screen to receive it.
     */
    public LevelLoadCallback callback;
    public Gson gson;
    public GameController presenter;
    /**
     * Running total that addProgress raises and never resets. A level with three items publishes
     * 5, 20, 28, 36 and 44; ten items reach exactly 100.
     */
    public int progress;

    /**
     * Returns "_" when b is false. Because the tested text is the fixed "win", a true argument
     * always yields "-".
     */
    public static String separator(boolean b) {
        if (!b) {
            return "_";
        }

        final String lowerCase = "win".toLowerCase();
        if (lowerCase.startsWith("win")) {
            return "-";
        }
        if (lowerCase.startsWith("koi")) {
            return "/";
        }
        return ".";
    }

    /**
     * Builds a ShiftedIndexSource from a shift (8 for a negative argument, 12 otherwise) and the
     * maximum hints limit. While a promo is active, it sets the source offset to that limit minus
     * one. The returned value is the source's indexFor(0); doInBackground passes it as the block
     * size when decoding item images.
     */
    public final int computeBlockSize(int i) {
        GameController gameStateManager = presenter;
        int shift = i < 0 ? 8 : 12;
        int hintsLimit = gameStateManager.getMaxHintsLimit();
        boolean isPromoActive = gameStateManager.isPromoActive();
        ShiftedIndexSource source = new ShiftedIndexSource(shift, hintsLimit);
        if (isPromoActive) {
            hintsLimit--;
            source.offset = hintsLimit;
        }
        return source.indexFor(0);
    }

    /**
     * When the game is not ready and a promo is active, the result is i - 1 as plain text, so 7
     * becomes "6". Otherwise, values below -32768 give "?". The rest are sorted by truncating
     * division by 32767. Values whose absolute value is under 32767 give dm 0 and stay plain.
     * Example: 40000 gives dm 1 and "40000a", 70000 gives dm 2 and "70000-", and -32768 gives dm
     * -1 and "-32768-".
     */
    public final String encodeLevelIndex(int i) {
        GameController gameStateManager = presenter;
        if (!gameStateManager.isGameReady() && gameStateManager.isPromoActive()) {
            return "" + (i - 1);
        }
        if (i < -32768) {
            return "?";
        }
        int dm = i / 32767;
        if (dm == 0) {
            return i + "";
        }
        if (dm == 1) {
            return i + "a";
        }
        return i + "-";
    }

    /**
     * Adds i to the shared running total and publishes a new Counter holding that total, which
     * onProgressUpdate shows as a percentage.
     */
    public final void addProgress(int i) {
        int total = progress += i;
        Counter counter = new Counter();
        counter.count = total;
        publishProgress(counter);
    }

    /**
     * Builds the key used to decode each item image. In order, it joins the ad variant, one fixed
     * character, a database name, a separator, a key chosen by readiness, a second separator, the
     * encoded level index, a third separator and a one-letter tag. Example with the game ready and
     * no promo: the three separators are all "_", level 5 encodes as "5", and with base hints
     * above zero the tag is "l".
     */
    public final String buildLevelKey(int levelId) {
        GameController gameStateManager = presenter;
        new LevelIndexSource(levelId == 0 ? 16 : 32, gameStateManager.getMaxHintsLimit());
        DbNameProvider dbNameProvider = new DbNameProvider(this, new LaunchCheck(this, 25));
        String adVariant = gameStateManager.getAdVariant();
        // The presenter is passed to getDatabaseName only when the game is ready; otherwise null
        // is passed.
        String databaseName = dbNameProvider.getDatabaseName(!gameStateManager.isGameReady() ? null : gameStateManager);
        // The separator is "-" when a promo is active or should be shown, and "_" otherwise.
        String separator = separator(
                gameStateManager.isPromoActive()
                        || gameStateManager.shouldShowPromo());

        String key;
        // The key depends only on readiness. The getClass call throws a NullPointerException when
        // settingsSync is null, so the key is only built when that object exists.
        if (gameStateManager.isGameReady()) {
            ((GameApplication) gameStateManager.gameState).settingsSync.getClass();
            key = "<SECRET_KEY_1>";
        }
        else {
            ((GameApplication) gameStateManager.gameState).settingsSync.getClass();
            key = "<SECRET_KEY_2>";
        }
        // The separator is "-" only when a promo is active while the game is not ready.
        String separator2 = separator(gameStateManager.isPromoActive() && !gameStateManager.isGameReady());
        String encodeLevelIndex = encodeLevelIndex(levelId);
        // The separator is "-" before the game is ready and "_" after.
        String separator3 = separator(!gameStateManager.isGameReady());

        // The tag is "o" when the hint count is below -128. Otherwise it is "l" when the game is
        // ready, no promo is active and base hints are positive, and "L" in all other cases.
        String tag;
        if (GameController.getHintsCount() < -128) {
            tag = "o";
        }
        else if (gameStateManager.isGameReady()
                && !gameStateManager.isPromoActive()
                && gameStateManager.getBaseHintsCount() > 0) {
            tag = "l";
        }
        else {
            tag = "L";
        }

        return new StringBuilder()
                .append(adVariant)
                .append(":12c".charAt(0))
                .append(databaseName)
                .append(separator)
                .append(key)
                .append(separator2)
                .append(encodeLevelIndex)
                .append(separator3)
                .append(tag)
                .toString();
    }

    /**
     * Builds the key for the level descriptor with the same layout and the same fixed character as
     * buildLevelKey. It differs in three inputs: the database name, the second separator and the
     * tag rules.
     */
    public final String buildLevelKeyAlt(int levelId) {
        GameController gameStateManager = presenter;
        new LevelIndexSource(levelId == 0 ? 16 : 32, gameStateManager.getBaseHintsCount());
        DbNameProvider dbNameProvider = new DbNameProvider(this, new LaunchCheck(this, 25));
        String adVariant = gameStateManager.getAdVariant();
        // Here the presenter is withheld from getDatabaseName when a promo should be shown,
        // instead of when the game is not ready.
        String databaseName = dbNameProvider.getDatabaseName(gameStateManager.shouldShowPromo() ? null : gameStateManager);
        String separator = separator(
                gameStateManager.isPromoActive()
                        || gameStateManager.shouldShowPromo());

        String key;
        if (gameStateManager.isGameReady()) {
            ((GameApplication) gameStateManager.gameState).settingsSync.getClass();
            key = "<SECRET_KEY_1>";
        }
        else {
            ((GameApplication) gameStateManager.gameState).settingsSync.getClass();
            key = "<SECRET_KEY_2>";
        }
        // The separator is "-" only when a promo is both active and due to be shown.
        String separator2 = separator(gameStateManager.isPromoActive() && gameStateManager.shouldShowPromo());
        String encodeLevelIndex = encodeLevelIndex(levelId);
        String separator3 = separator(!gameStateManager.isGameReady());

        String tag;
        // For any hint count strictly between -2147483647 and 2147483647, the quotient is 0, so
        // the tag is "j" whenever the ad variant has two characters. Otherwise the tag is "i" when
        // the game is ready, "l" when base hints are not -1 and no promo is active, and "q" in all
        // other cases.
        if (gameStateManager.getAdVariant().length() == ((int) (GameController.getHintsCount() / 2147483647L)) + (2)) {
            tag = "j";
        }
        else if (gameStateManager.isGameReady()) {
            tag = "i";
        }
        else if (gameStateManager.getBaseHintsCount() != -(1)
                && !gameStateManager.isPromoActive()) {
            tag = "l";
        }
        else {
            tag = "q";
        }

        return new StringBuilder()
                .append(adVariant)
                .append("s:12".charAt(1))
                .append(databaseName)
                .append(separator)
                .append(key)
                .append(separator2)
                .append(encodeLevelIndex)
                .append(separator3)
                .append(tag)
                .toString();
    }

    /**
     * Produces either a success LoadResult holding the background, the two composed bitmaps, their
     * canvases, the parsed level and the item bitmaps, or a failure LoadResult with errorStep set.
     * The step counter i2 is raised before each risky call, so the reported number shows where
     * loading stopped.
     */
    @Override
    public final LoadResult doInBackground(FileEntry... fileEntryArr) {
        GameController gameStateManager = presenter;
        // Only the first entry is used. fileEntry.levelId serves as the level id for the keys,
        // for the progress lookup and, in onPostExecute, as currentLevelId.
        FileEntry fileEntry = fileEntryArr[0];
        // A default Paint shared by every drawBitmap call below.
        Paint paint = new Paint();
        File file = fileEntry.file;
        // When true, all files are read through the application's storageInfo; otherwise
        // FileDownloader loads them from disk.
        boolean z = fileEntry.embedded;
        int i = fileEntry.levelId;
        int format = fileEntry.format;
        String charset = "UTF8";
        String encoding;
        // The descriptor's name is assembled from fixed characters. The separator inside it
        // depends on an encoding name: with a non-null presenter that name is "UTF8", which starts
        // with neither "win" nor "koi", so the separator is ".".
        File file2 = new File(file,
                new StringBuilder().append("" + "icon".charAt(0) + "icon".charAt(3) + StorageUtils.reverse("of"))
                        .append(new StringBuilder()
                                .append((encoding = (gameStateManager == null ? computeBlockSize(-1) < 0 ? "win-1251" : "koi8-r" : "UTF8").toLowerCase()).startsWith("win")
                                        ? "-" : encoding.startsWith("koi") ? "/" : ".")
                                .append(StorageUtils.reverse("sj")).append(StorageUtils.reverse("no")).toString())
                        .toString());
        // Records how far loading got; reported back when it fails
        int i2 = 0;
        // Any exception from reading, decoding, parsing or drawing is caught below and turned into
        // a failure result that carries i2.
        try {
            i2 = 2;
            GameStateBase tracker = gameStateManager.gameState;
            byte[] bArr = z ? ((GameApplication) tracker).storageInfo.readBytes(file2.getPath()) : FileDownloader.load(file2);
            i2 = 3;
            addProgress(5);
            i2 = 4;
            // The descriptor is decoded with buildLevelKeyAlt, while item images use
            // buildLevelKey. The two keys can differ for the same level.
            String c = buildLevelKeyAlt(i);
            // The doubled id only decides the block size: a negative result selects 16, and a
            // non-negative one selects 32. Level 1 gives 2 and so 32. Level 1073741824 overflows
            // to Integer.MIN_VALUE and so selects 16.
            int doubled = i << 1;
            byte[] decoded = ColorConverter.decode(new LevelIndexSource(doubled < 0 ? 16 : 32, gameStateManager.getBaseHintsCount()).d(0), c, bArr);
            i2 = 5;
            // The presenter was already dereferenced above, so this always decodes as "UTF8".
            String json = new String(decoded, gameStateManager == null ? computeBlockSize(-1) < 0 ? "win-1251" : "koi8-r" : charset);
            i2 = 6;
            // Parses the JSON into Levels using the reflective type from
            // GameApplication.LevelsType. Only the first level is used, and an empty list throws
            // at the next step, reported as step 7.
            Levels levels = gson.fromJson(json, new GameApplication.LevelsType().getType());
            i2 = 7;
            Level level = (Level) levels.getLevels().get(0);
            i2 = 8;
            addProgress(15);
            i2 = 9;
            // The background file name is resolved relative to the same level directory as the
            // descriptor.
            String path = new File(file, level.getBg()).getPath();
            i2 = 10;
            BitmapFactory.Options options = new BitmapFactory.Options();
            i2 = 11;
            options.inMutable = true;
            int baseStep;
            Bitmap bitmap;
            // The two branches use different step bases, so failures can be told apart. After an
            // embedded read, later steps count from 113 (so a failed back bitmap reports 115);
            // after a file read they count from 12 (reporting 14).
            if (z) {
                i2 = 112;
                byte[] bgBytes = ((GameApplication) tracker).storageInfo.readBytes(path);
                baseStep = 113;
                i2 = baseStep;
                bitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.length, options);
            } else {
                i2 = 12;
                bitmap = BitmapFactory.decodeFile(path, options);
                baseStep = 12;
            }
            i2 = baseStep + 2;
            // The width comes from LevelFormat. The height is 480 for format 1 and 640 for format
            // 2. Any other format executes throw null, which raises a NullPointerException and
            // fails at step baseStep + 2.
            int width = LevelFormat.canvasWidth(format);
            int height;
            if (format != 1) {
                if (format != 2) {
                    throw null;
                }
                height = 640;
            } else {
                height = 480;
            }
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // Two bitmaps of the same size are made. The back one keeps only the background, and
            // the front one also receives the items. Drawing at the origin without scaling clips
            // any part of the background beyond this size.
            Bitmap backBitmap = Bitmap.createBitmap(width, height, config);
            i2 = baseStep + 3;
            Canvas backCanvas = new Canvas(backBitmap);
            backCanvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            i2 = baseStep + 4;
            Bitmap frontBitmap = Bitmap.createBitmap(LevelFormat.canvasWidth(format), height, config);
            i2 = baseStep + 5;
            Canvas frontCanvas = new Canvas(frontBitmap);
            i2 = baseStep + 6;
            frontCanvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            // The step counter advances only during the first item. For file reads it reaches 28
            // after that item, and for embedded reads it reaches 1129, because the embedded branch
            // adds 1000. Failures on any later item report that final value.
            int itemStep = i2 = baseStep + 7;
            Bitmap[] bitmaps = new Bitmap[level.getItems().size()];
            Iterator<LevelItem> iterator = level.getItems().iterator();
            int index = 0;
            // Only the first item advances the step counter
            boolean firstItem = true;
            while (true) {
                i2 = itemStep;
                if (!iterator.hasNext()) {
                    // With no items this still succeeds, returning an empty bitmaps array and a
                    // front bitmap equal to the background.
                    return new LoadResult(fileEntry, true, bitmap, backBitmap, frontBitmap, backCanvas, frontCanvas, level, bitmaps);
                }
                LevelItem item = iterator.next();
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                // During a replay every item starts as not found. Otherwise the stored progress is
                // checked by level id and item index.
                boolean found = !fileEntry.replay ? ((LevelsProgressSTO) AppHolder.levelsProgress.getSto()).isDiffFound(i, index) : false;
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                item.init(index, found);
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                // Item files are resolved relative to the level directory.
                File itemFile = new File(file, item.getF());
                if (firstItem) {
                    itemStep++;
                }
                byte[] itemBytes;
                if (z) {
                    if (firstItem) {
                        itemStep += 1000;
                    }
                    i2 = itemStep;
                    itemBytes = ((GameApplication) tracker).storageInfo.readBytes(itemFile.getPath());
                } else {
                    i2 = itemStep;
                    itemBytes = FileDownloader.load(itemFile);
                }
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                // The key is rebuilt for every item from the same level id, so it reflects game
                // state at the moment each item is read.
                String itemKey = buildLevelKey(i);
                // The block size comes from computeBlockSize with the doubled id, so it uses shift
                // 8 when that value is negative.
                byte[] itemDecoded = ColorConverter.decode(computeBlockSize(doubled), itemKey, itemBytes);
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                // The decoded tile is kept at the same index as its item, so onPostExecute can
                // hand both lists to the fragment together.
                Bitmap itemBitmap = bitmaps[index] = BitmapFactory.decodeByteArray(itemDecoded, 0, itemDecoded.length);
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                // Items are drawn only onto the front canvas, at each item's left and top. The two
                // bitmaps therefore differ exactly by the items.
                frontCanvas.drawBitmap(itemBitmap, item.getxLeft(), item.getyTop(), paint);
                if (firstItem) {
                    itemStep++;
                    i2 = itemStep;
                }
                addProgress(8);
                if (firstItem) {
                    itemStep++;
                }
                firstItem = false;
                index++;
            }
        } catch (Exception e) {
            // The failure result keeps the request, so onPostExecute can still read the level id,
            // format and embedded flag.
            LoadResult loadResult = new LoadResult(fileEntry, false, null, null, null, null, null, null, null);
            loadResult.errorStep = i2;
            return loadResult;
        }
    }

    /**
     * Runs on the UI thread. It acts only when a callback is set and its fragment is still added.
     */
    @Override
    public final void onPostExecute(LoadResult loadResult) {
        LevelLoadCallback holder = this.callback;
        if (holder != null) {
            // A true skipped flag means the level was opened as a skipped one. It suppresses the
            // played marking and the first-play result, and it clears the skipped mark.
            boolean z = holder.skipped;
            GameFragment gameFragment = holder.fragment;
            if (gameFragment.isAdded()) {
                System.currentTimeMillis();
                FileEntry fileEntry = loadResult.request;
                int i = fileEntry.levelId;
                if (loadResult.success) {
                    if (z) {
                        gameFragment.addToLevelSet(1, i);
                    }
                    gameFragment.level = loadResult.level;
                    gameFragment.levelId = i;
                    gameFragment.levelSizeTier = fileEntry.format;
                    int i2 = gameFragment.levelId;
                    // This is read before markAsPlayed below, so it reflects whether the level had
                    // been played before this load. It drives first-time stats and events.
                    boolean isLevelPlayed = GameController.isLevelPlayed(i2);
                    boolean z3 = !isLevelPlayed;
                    // Level statistics are sent only when this preference has been enabled; it
                    // defaults to false.
                    boolean z4 = ((PrefsStore) ((GameApplication) gameFragment.getData().gameState).prefProvider)
                            .preferences.getBoolean("key_pref_allow_to_stat_lfe", false);
                    if (!gameFragment.replayMode) {
                        // A retried load does not save the current level id again or repeat the
                        // played and locked handling.
                        if (!holder.retry) {
                            AdTemplate adTemplate = (GameController) gameFragment.getData();
                            ((GameParamsSTO) AppHolder.gameParams.getSto()).setCurrentLevelId(i);
                            ((GameApplication) adTemplate.gameState).saveGameParams();
                            if (!z) {
                                AdTemplate adTemplate2 = (GameController) gameFragment.getData();
                                // Locked-level handling runs only when markAsPlayed reports true,
                                // the save reports true and the level is locked. A level that was
                                // already marked played does not spend another access.
                                if ((((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsPlayed(i)
                                        ? ((GameApplication) adTemplate2.gameState).saveLevelsStatus() : false)
                                        && gameFragment.getData().isLevelLocked(i)) {
                                    // A player with this purchase keeps the level without spending
                                    // a locked access.
                                    if (!GameController.isNboPurchased()) {
                                        GameController gameStateManager4 = (GameController) gameFragment.getData();
                                        // This spends one locked access. If none is left, the
                                        // level stays unplayed, the player is told, the level
                                        // start is requested again, and nothing of this result is
                                        // shown.
                                        if (!gameStateManager4.addLockedAccesses(-Math.abs(1), true, true)) {
                                            if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).unmarkAsPlayed(i)) {
                                                ((GameApplication) adTemplate2.gameState).saveLevelsStatus();
                                            }
                                            GameStateBase tracker = gameFragment.getData().gameState;
                                            GameStateBase tracker2 = gameFragment.getData().gameState;
                                            Integer messageId = R.string.msg_nobody_used_open_gift2;
                                            tracker.sendMessage(tracker2.stringProvider.getString(messageId));
                                            gameFragment.startLevel();
                                            return;
                                        }
                                        // Once an access has been spent, the level is marked
                                        // unlocked, so later loads do not charge again.
                                        AdTemplate adTemplate3 = (GameController) gameFragment.getData();
                                        if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsUnlocked(i)) {
                                            ((GameApplication) adTemplate3.gameState).saveLevelsStatus();
                                        }
                                    }
                                    // Shows the hint icon at full scale and opacity. Any exception
                                    // from the scale or alpha calls is ignored.
                                    gameFragment.hintIcon.setVisibility(0);
                                    try {
                                        gameFragment.hintIcon.setScaleX(1.0f);
                                        gameFragment.hintIcon.setScaleY(1.0f);
                                        gameFragment.hintIcon.setImageAlpha(255);
                                    } catch (Exception unused) {
                                    }
                                    // Starts the found offer with a 1.5 timer.
                                    gameFragment.foundOfferActive = true;
                                    gameFragment.foundOfferTimer = 1.5f;
                                }
                            }
                        }
                        // Loading a skipped level successfully clears its skipped mark.
                        if (z) {
                            AdTemplate adTemplate4 = (GameController) gameFragment.getData();
                            if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).unmarkAsSkipped(i)) {
                                ((GameApplication) adTemplate4.gameState).saveLevelsStatus();
                            }
                        }
                    }
                    if (gameFragment.replayMode) {
                        // In replay mode the level's stored data is deleted through the presenter.
                        gameFragment.getData().deleteLevel(i);
                    }
                    // The left image shows the background only, and the right image shows the
                    // background with items.
                    gameFragment.leftImage.setImageBitmap(loadResult.backBitmap);
                    gameFragment.rightImage.setImageBitmap(loadResult.frontBitmap);
                    gameFragment.backgroundBitmap = loadResult.sourceBitmap;
                    gameFragment.tileBitmaps = loadResult.bitmaps;
                    // Both canvas pairs on the fragment point at the same two canvases from the
                    // result.
                    Canvas canvas = gameFragment.backBufferCanvas = loadResult.backCanvas;
                    Canvas canvas2 = gameFragment.frontBufferCanvas = loadResult.frontCanvas;
                    gameFragment.backCanvas = canvas;
                    gameFragment.frontCanvas = canvas2;
                    // The attacher stored as front wraps the left image, and the one stored as
                    // back wraps the right image. Each gets its own AttacherListener.
                    gameFragment.frontZoomAttacher = GameFragment.createZoomAttacher(gameFragment, gameFragment.leftImage);
                    ZoomAttacher backAttacher = GameFragment.createZoomAttacher(gameFragment, gameFragment.rightImage);
                    gameFragment.backZoomAttacher = backAttacher;
                    ZoomAttacher frontAttacher = gameFragment.frontZoomAttacher;
                    gameFragment.frontAttacherListener = frontAttacher.listener = new AttacherListener(gameFragment, frontAttacher, false, 19);
                    gameFragment.backAttacherListener = backAttacher.listener = new AttacherListener(gameFragment, backAttacher, false, 19);
                    // The front attacher's matrix is copied before both attachers are reset to
                    // zoom 1.
                    gameFragment.inverseMatrix.set(frontAttacher.matrix);
                    gameFragment.frontZoomAttacher.zoomTo(1.0f, false);
                    gameFragment.backZoomAttacher.zoomTo(1.0f, false);
                    // All images start fully transparent.
                    GameFragment.setImageAlphaAll(gameFragment, 0);
                    // The author shown is the name from the levels metadata when both the level
                    // and author entries exist, and otherwise the level's own author field. A
                    // found name gets the localized prefix; without one, the text is set to null.
                    if (gameFragment.level != null) {
                        AdTemplate adTemplate5 = (GameController) gameFragment.getData();
                        int i4 = gameFragment.levelId;
                        LevelsMeta.LevelMeta levelMeta = ((GameApplication) adTemplate5.gameState).getLevelsMeta().getLevelMeta(i4);
                        String name;
                        if (levelMeta != null) {
                            AdTemplate adTemplate6 = (GameController) gameFragment.getData();
                            int authorId = levelMeta.getAuthorId();
                            LevelsMeta.AuthorMeta authorMeta = ((GameApplication) adTemplate6.gameState).getLevelsMeta().getAuthorMeta(authorId);
                            if (authorMeta != null) {
                                name = authorMeta.getN();
                            } else {
                                name = null;
                            }
                        } else {
                            name = null;
                        }
                        if (name == null) {
                            name = gameFragment.level.getAuthor();
                        }
                        if (name != null) {
                            GameStateBase tracker = gameFragment.getData().gameState;
                            Integer prefixId = R.string.lvl_author_prefix;
                            name = tracker.stringProvider.getString(prefixId) + " " + name;
                        }
                        gameFragment.actionText.setText(name);
                    }
                    int i5 = gameFragment.levelId;
                    // Success removes the level from set 3, the set that failures add to.
                    Set levelSet = gameFragment.getLevelSetStrict(3, false);
                    if (levelSet != null) {
                        levelSet.remove(Integer.valueOf(i5));
                    }
                    // Both counters are reset, so the next failure starts a fresh retry series.
                    gameFragment.downloadAttempts = 0;
                    gameFragment.loadRetryCount = 0;
                    gameFragment.prefetchNextLevels(gameFragment.levelId, z);
                    // Read after this level was marked played, so it includes this level.
                    int playedCount2 = GameController.getPlayedCount(false);
                    GameSessionStats gameSessionStats = gameFragment.statsTracker;
                    boolean replaying = gameFragment.replayMode;
                    gameSessionStats.firstTimeEvents = z3;
                    gameSessionStats.disabled = replaying;
                    gameSessionStats.currentLevel = playedCount2;
                    gameSessionStats.levelActive = z4;
                    gameSessionStats.passEventsOff = z;
                    gameSessionStats.ready = true;
                    gameSessionStats.resetSession(true);
                    // Sends an enter event only for a first play, outside replay and with stats
                    // allowed, and only when the played count is in GameConstants.levelNumbers.
                    // The payload nests {"number": count} under "enter"; errors are ignored.
                    if (z4 && !replaying && !isLevelPlayed) {
                        try {
                            for (int i6 : GameConstants.levelNumbers) {
                                if (playedCount2 == i6) {
                                    String str = "" + playedCount2;
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("number", str);
                                    HashMap hashMap2 = new HashMap();
                                    hashMap2.put("enter", hashMap);
                                    gameSessionStats.sendLevelEvent(hashMap2);
                                    break;
                                }
                            }
                        } catch (Exception unused2) {
                        }
                    }
                    // Result 28 reaches the listener only on a first, non-replay, non-skipped
                    // play.
                    if (!isLevelPlayed && !gameFragment.replayMode && !z) {
                        gameFragment.listener.onResult(28, null);
                    }
                    // The value 4 for setVisibility is Android's INVISIBLE, so the hint button
                    // keeps its layout space.
                    gameFragment.setState(5);
                    gameFragment.hintButton.setVisibility(4);
                    gameFragment.logLevelEnter(playedCount2, true, false);
                    return;
                }
                // A level already in set 3 from an earlier failure is also added to set 2. Every
                // failure adds it to set 3.
                Set levelSet2 = gameFragment.getLevelSetStrict(3, false);
                if (levelSet2 != null ? levelSet2.contains(Integer.valueOf(i)) : false) {
                    gameFragment.addToLevelSet(2, i);
                }
                gameFragment.addToLevelSet(3, i);
                // The failed level's stored data is deleted.
                gameFragment.getData().deleteLevel(i);
                // When the failed level is the saved current level and was played before, it is
                // marked skipped and a stats event is sent. Errors from sending are ignored.
                int currentLevelId = ((GameParamsSTO) AppHolder.gameParams.getSto()).getCurrentLevelId();
                if (currentLevelId > 0 && currentLevelId == i) {
                    if (GameController.isLevelPlayed(i)) {
                        AdTemplate adTemplate8 = (GameController) gameFragment.getData();
                        if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsSkipped(i)
                                ? ((GameApplication) adTemplate8.gameState).saveLevelsStatus() : false) {
                            try {
                                ((MainActivity) (FTDLikeMainActivity) gameFragment.getActivity())
                                        .sendSimpleEvent("stat_game_behaviour", "patchLevelFailState", "levelId", "" + i);
                            } catch (Exception unused3) {
                            }
                        }
                    }
                }
                // Retry while additional load attempts remain
                if (gameFragment.loadRetryCount <= gameFragment.getData().getGameData().getLoadAdditionalAttempts()
                        && ++gameFragment.loadRetryCount <= gameFragment.getData().getGameData().getLoadAdditionalAttempts()) {
                    // With a limit of 2, loadRetryCount goes from 0 to 1 and from 1 to 2 here. The
                    // third failure fails the second check and falls to the else branch. A limit
                    // of 0 never retries.
                    try {
                        // Before retrying, the cache entry is invalidated only when the
                        // application does not hold the level. Errors are ignored, and startLevel
                        // then begins a new load.
                        if (!((GameApplication) gameFragment.getData().gameState).hasLevel(i)) {
                            LevelFileCache.get().invalidate(i);
                        }
                    } catch (Exception unused4) {
                    }
                    gameFragment.startLevel();
                } else {
                    try {
                        // Posts a LevelMaxEvent with the larger of the two known maximum level
                        // ids. Either id stays -1 when its lookup throws.
                        LevelFileCache u2 = LevelFileCache.get();
                        GameStateBase tracker = gameFragment.getData().gameState;
                        int metaMaxLevelId = -1;
                        int statusMaxLevelId = -1;
                        try {
                            statusMaxLevelId = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getMaxLevelId();
                        } catch (Exception unused5) {
                        }
                        try {
                            metaMaxLevelId = tracker.getLevelsMeta().getMaxLevelId();
                        } catch (Exception unused6) {
                        }
                        int max = Math.max(statusMaxLevelId, metaMaxLevelId);
                        u2.post(new LevelMaxEvent(1, max));
                    } catch (Exception unused7) {
                    }
                    // Resetting here lets a later load of the same level have the full number of
                    // attempts again.
                    gameFragment.loadRetryCount = 0;
                    int errorStep = loadResult.errorStep;
                    boolean embedded = fileEntry.embedded;
                    // The error state carries the step reached in doInBackground and the level id,
                    // along with whether the files were embedded and whether the level was a
                    // skipped one.
                    LevelPlayState levelPlayState = new LevelPlayState(4, errorStep, i, null);
                    levelPlayState.embedded = embedded;
                    levelPlayState.silent = z;
                    gameFragment.showLevelLoadError(levelPlayState);
                }
            }
        }
    }

    /**
     * Shows the running total as a percentage, but only while the fragment is added. Any exception
     * while updating the texts is ignored.
     */
    @Override
    public final void onProgressUpdate(Counter... counters) {
        Counter counter = counters[0];
        LevelLoadCallback holder = this.callback;
        if (holder != null) {
            GameFragment gameFragment = holder.fragment;
            try {
                if (gameFragment.isAdded()) {
                    holder.percentText.setText(counter.count + "%");
                    // The attempt number is shown only after a retry, as loadRetryCount + 1. The
                    // first retry therefore shows 2.
                    if (gameFragment.loadRetryCount > 0) {
                        TextView textView = holder.statusText;
                        GameStateBase tracker = gameFragment.getData().gameState;
                        Integer num = R.string.star_loading;
                        String loading = tracker.stringProvider.getString(num);
                        GameStateBase tracker2 = gameFragment.getData().gameState;
                        Integer num2 = R.string.level_download_percentage;
                        textView.setText(loading + "\n" + tracker2.stringProvider.getString(num2) + (gameFragment.loadRetryCount + 1));
                    }
                }
            } catch (Exception unused) {
            }
        }
    }
}
