package app.ui.ids;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/** Pages look views up through ViewIds' numbers, so the linked resources must give each id that number. */
public class ViewIdsTest {

    @Test
    public void everyViewIdIsTheLinkedResourceId() throws Exception {
        int checked = 0;
        for (Field f : ViewIds.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
            assertEquals(f.getName(), f.getInt(null), cn.nr19.mbrowser.R.id.class.getField(f.getName()).getInt(null));
            assertEquals(f.getName(), f.getInt(null), cn.wellalix.R.id.class.getField(f.getName()).getInt(null));
            checked++;
        }
        assertEquals(990, checked);
    }
}
