/*
 * Tests the bk_data file store. The first read creates the file with one default entry, save
 * writes changes made to the list that getBookKeep returned, and overwrite replaces the contents.
 * Passing null to overwrite restores the default entry.
 */
package com.zenvabex.cardbk.datas;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import static com.zenvabex.cardbk.TestData.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void readsDefaultThenSavesAndOverwrites() {
        Context context = RuntimeEnvironment.getApplication();
        // No bk_data file exists yet, so this read must create it.
        BookKeepGson list = DataManager.getBookKeep(context);
        assertTrue(new File(context.getFilesDir(), "bk_data").exists());
        assertEquals(1, list.size());
        DataArray first = list.get(0);
        assertEquals("日常", first.title);
        assertEquals(200.0, first.amount, 0);
        assertEquals(DataArray.Type.SPENT, first.type);
        Calendar date = Calendar.getInstance();
        date.setTime(first.date);
        assertEquals(2019, date.get(Calendar.YEAR));
        // Calendar months are zero-based, so SEPTEMBER is month 9.
        assertEquals(Calendar.SEPTEMBER, date.get(Calendar.MONTH));
        assertEquals(11, date.get(Calendar.DAY_OF_MONTH));

        list.add(entry("午饭", 12.5, DataArray.Type.SPENT, 2026, 3, 15));
        // The entry was added to the list getBookKeep returned, and save persists it, so that list
        // is the one DataManager writes.
        DataManager.save(context);
        BookKeepGson read = DataManager.getBookKeep(context);
        assertEquals(2, read.size());
        assertEquals("午饭", read.get(1).title);

        BookKeepGson other = new BookKeepGson();
        other.add(entry("工资", 30, DataArray.Type.INCOME, 2026, 4, 1));
        // overwrite replaces the whole list rather than appending: the two earlier entries are
        // gone.
        DataManager.overwrite(other, context);
        read = DataManager.getBookKeep(context);
        assertEquals(1, read.size());
        assertEquals("工资", read.get(0).title);

        // Overwriting with null brings back the single default entry.
        DataManager.overwrite(null, context);
        read = DataManager.getBookKeep(context);
        assertEquals(1, read.size());
        assertEquals("日常", read.get(0).title);
    }
}
