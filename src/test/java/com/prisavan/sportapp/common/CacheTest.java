/*
 * Checks Cache's persistence and isolation. A saved key survives a simulated restart, and a key
 * never saved reads as empty text. Concurrent saves to two keys keep their values apart, and a
 * read flag starts its map on demand. The ServiceTools trial count runs out and ClearCache does
 * not reset it. newProcess simulates a restart by clearing GenericStore's static in-memory map, so
 * the reads that follow must come from disk.
 */
package com.prisavan.sportapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wareninja.opensource.genericstore.GenericStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Cache over GenericStore: what a later process reads back, what ClearCache drops, and the trial count it keeps. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void savedDataIsReadBackByANewProcess() throws Exception {
        Cache.SaveCache(ctx, ProjectInfo.TVPROGRAM, "{\"content\":{}}");
        newProcess();
        assertTrue(Cache.IsCheckCache(ctx, ProjectInfo.TVPROGRAM));
        assertEquals("{\"content\":{}}", Cache.GetDataCache(ctx, ProjectInfo.TVPROGRAM));
        // A key that was never saved reads back as empty text, not null.
        assertEquals("", Cache.GetDataCache(ctx, ProjectInfo.NEWSPAPER));
    }

    @Test
    public void savesOnTwoThreadsKeepEachKeysOwnData() throws Exception {
        // One thread rewrites NEWSPAPER 3000 times. Meanwhile the main thread saves and rereads
        // TVPROGRAM until that thread ends, and each read must return the main thread's own last
        // value.
        Thread poll = new Thread(() -> {
            for (int i = 0; i < 3000; i++) {
                Cache.SaveCache(ctx, ProjectInfo.NEWSPAPER, "paper " + i);
            }
        });
        poll.start();
        for (int i = 0; poll.isAlive(); i++) {
            Cache.SaveCache(ctx, ProjectInfo.TVPROGRAM, "tv " + i);
            assertEquals("tv " + i, Cache.GetDataCache(ctx, ProjectInfo.TVPROGRAM));
        }
    }

    @Test
    public void readFlagStartsAMapWhereNoneWasSaved() {
        // No map exists yet for ID_LIST_NEWS. Setting one flag creates it, and an id that was
        // never set reads false.
        Cache.SetMapDataCache(ctx, ProjectInfo.ID_LIST_NEWS, "1001", true);
        assertTrue(Cache.GetMapDataCache(ctx, ProjectInfo.ID_LIST_NEWS, "1001"));
        assertFalse(Cache.GetMapDataCache(ctx, ProjectInfo.ID_LIST_NEWS, "1002"));
    }

    @Test
    public void trialCountRunsOutAndStaysOutAcrossRestartAndClearCache() throws Exception {
        // The loop runs from 0 to MAX_TRIAL_TRY inclusive, so isTrial must be true MAX_TRIAL_TRY +
        // 1 times. For example, with 3 it passes four times and the fifth call is false.
        for (int i = 0; i <= ProjectInfo.MAX_TRIAL_TRY; i++) {
            assertTrue("try " + (i + 1), ServiceTools.isTrial(ctx));
        }
        assertFalse(ServiceTools.isTrial(ctx));

        Cache.SaveCache(ctx, ProjectInfo._CACHE_MEDIA_LIST, "[]");
        Cache.SaveCache(ctx, ProjectInfo.CONFIG, "{}");
        // ClearCache followed by a restart drops the media list and the config, yet the trial
        // count stays used up.
        ServiceTools.ClearCache(ctx);
        newProcess();
        assertFalse(Cache.IsCheckCache(ctx, ProjectInfo._CACHE_MEDIA_LIST));
        assertFalse(Cache.IsCheckCache(ctx, ProjectInfo.CONFIG));
        assertFalse(ServiceTools.isTrial(ctx));
    }

    /** A new process starts with GenericStore's memory empty and finds only what is on disk. */
    private static void newProcess() throws Exception {
        Field memory = GenericStore.class.getDeclaredField("memory");
        memory.setAccessible(true);
        // Clearing while holding the class lock keeps this step from interleaving with code that
        // synchronizes on GenericStore.class.
        synchronized (GenericStore.class) {
            ((Map<?, ?>) memory.get(null)).clear();
        }
    }
}
