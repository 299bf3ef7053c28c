/*
 * Exercises DataObj's two-way mapping between plain objects and its key-value form, along with its
 * typed getters. parseObj flattens classes that implement DataObj.DataParse. The test expects
 * instance fields to become keys and static or protected ones to be left out. Nested objects
 * become nested DataObj values, and arrays stay arrays unless the second argument is true, which
 * turns them into DataArr. create and update then rebuild or fill objects from that form,
 * converting values on the way, such as the string "77" into a long. The getter tests check that
 * each conversion either succeeds or returns the caller's default.
 */
package com.caldavia.framework2.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class DataObjTest {

    /**
     * Smallest mappable type: one String and one int field, used as Order's nested value and as
     * SubItem's base.
     */
    public static class Item implements DataObj.DataParse {
        public String name;
        public int count;
    }

    /**
     * Restates no interface, so mapping it works only if DataParse is found through the
     * superclass.
     */
    public static class SubItem extends Item {
        public double weight;
    }

    /**
     * One field of each kind the mapping must handle: primitives, a nested DataParse object, an
     * object array, a primitive array, a List and a Map, plus a static and a protected field that
     * must be skipped.
     */
    public static class Order implements DataObj.DataParse {
        public static int shared = 5;
        public long id;
        public boolean paid;
        public char grade;
        public float rate;
        public Item item;
        public Item[] items;
        public int[] codes;
        public List<String> tags;
        public Map<String, Integer> stock;
        protected String hidden = "h";
    }

    static Item item(String name, int count) {
        Item i = new Item();
        i.name = name;
        i.count = count;
        return i;
    }

    /**
     * Returns a new, fully filled Order on each call; tags and stock are copied into ArrayList and
     * HashMap, so they can be changed, unlike the List.of and Map.of results.
     */
    static Order order() {
        Order o = new Order();
        o.id = 42L;
        o.paid = true;
        o.grade = 'B';
        o.rate = 1.5f;
        o.item = item("pen", 3);
        o.items = new Item[] { item("a", 1), item("b", 2) };
        o.codes = new int[] { 7, 8 };
        o.tags = new ArrayList<>(List.of("x", "y"));
        o.stock = new HashMap<>(Map.of("pen", 9));
        return o;
    }

    @Test
    void parsesDataParseObjectsAndCreatesThemBack() {
        // Default parseObj keeps arrays as arrays: items comes back as DataObj[] and codes as
        // int[].
        DataObj d = DataObj.parseObj(order());
        assertEquals(42L, d.getLong("id", 0));
        assertTrue(d.getBoolean("paid", false));
        assertEquals('B', d.getChar("grade", ' '));
        // shared is static and hidden is protected, and neither becomes a key.
        assertFalse(d.has("shared"));
        assertFalse(d.has("hidden"));
        assertEquals("pen", d.get("item", DataObj.class).getString("name", null));
        DataObj[] items = d.get("items", DataObj[].class);
        assertEquals(2, items[1].getInt("count", 0));
        assertArrayEquals(new int[] { 7, 8 }, d.get("codes", int[].class));

        // With true, both the object array and the primitive array become DataArr, read back by
        // index.
        DataObj withArr = DataObj.parseObj(order(), true);
        DataArr arr = withArr.get("items", DataArr.class);
        assertEquals("b", ((DataObj) arr.getObject(1)).getString("name", null));
        assertEquals(8, withArr.get("codes", DataArr.class).getInt(1, 0));
        assertEquals(42L, DataObj.parse(order(), DataObj.class).getLong("id", 0));

        // create must rebuild the same Order from either shape, so it accepts items and codes both
        // as arrays and as DataArr.
        for (DataObj src : new DataObj[] { d, withArr }) {
            Order back = DataObj.create(src, Order.class);
            assertEquals(42L, back.id);
            assertTrue(back.paid);
            assertEquals(1.5f, back.rate);
            assertEquals("pen", back.item.name);
            assertEquals(2, back.items[1].count);
            assertArrayEquals(new int[] { 7, 8 }, back.codes);
        }

        Order target = new Order();
        // The string "77" is converted into the long id, and the nested DataObj fills target.item
        // with count 4.
        DataObj.update(new DataObj().put("id", "77").put("item", new DataObj().put("count", 4)), target);
        assertEquals(77L, target.id);
        assertEquals(4, target.item.count);
        // In the other direction, update copies the Order's fields into a DataObj whose own extra
        // key survives.
        DataObj into = new DataObj().put("extra", 1);
        DataObj.update(target, into);
        assertEquals(77L, into.getLong("id", 0));
        assertEquals(1, into.getInt("extra", 0));
    }

    @Test
    void typedGettersConvertOrFallBackToDefault() {
        // Values cover a numeric string, a non-numeric string, a double, a boolean string, an
        // empty string, zero and an explicit null, so each getter meets parsable, unparsable and
        // missing input.
        DataObj d = new DataObj().put("s", "12").put("bad", "x1").put("n", 3.9).put("b", "true").put("e", "")
                .put("z", 0).put("nil", (Object) null);
        assertEquals(12, d.getInt("s", -1));
        assertEquals(12L, d.getLong("s", -1));
        // "x1" does not parse, so the default -1 comes back instead of an exception.
        assertEquals(-1, d.getInt("bad", -1));
        // 3.9 is cut to 3, not rounded to 4.
        assertEquals(3, d.getInt("n", -1));
        assertEquals(3.9f, d.getFloat("n", 0));
        assertEquals(12.0, d.getDouble("s", 0));
        assertEquals((short) 3, d.getShort("n", (short) 0));
        assertEquals((byte) -1, d.getByte("bad", (byte) -1));
        assertTrue(d.getBoolean("b", false));
        // A numeric 0 reads as false.
        assertFalse(d.getBoolean("z", true));
        // An empty string has no character, so the default applies; for "12" the first character,
        // '1', is returned.
        assertEquals('d', d.getChar("e", 'd'));
        assertEquals('1', d.getChar("s", 'd'));
        assertEquals("3.9", d.getString("n", null));
        assertEquals("dv", d.getString("nil", "dv"));
        assertEquals(-5, d.getInt("missing", -5));
        // has is true for a key stored with a null value, although getString gave the default for
        // it.
        assertTrue(d.has("nil"));
        // get with a class does no conversion: a Double is not an Integer, so the result is null,
        // while Number matches; passing true makes the same Number lookup return null.
        assertNull(d.get("n", Integer.class));
        assertEquals(3.9, d.get("n", Number.class));
        assertNull(d.get("n", Number.class, true));
        // getCall gives null when the value is not a DataCall.
        assertNull(d.getCall("s"));
        DataObj.DataCall call = new DataObj.DataCall() {
            public Object call(Object... args) {
                return args.length;
            }
        };
        // The call receives its varargs, so two arguments return 2.
        assertEquals(2, d.put("c", call).getCall("c").call(1, 2));
        assertEquals("12", d.remove("s"));
        // Eight keys were added (s, bad, n, b, e, z, nil, c), and removing s leaves 7.
        assertEquals(7, d.size());
    }

    // parseArr(Object) converts arrays too, so it builds a DataArr
    @Test
    void parseArrTurnsAnArrayIntoDataArr() {
        // Each element of the primitive long array is wrapped, so index 1 reads back 6.
        DataArr nums = DataObj.parseArr(new long[] { 5L, 6L });
        assertEquals(2, nums.length());
        assertEquals(6L, nums.getLong(1, 0));
        // An element that implements DataParse becomes a DataObj entry.
        DataArr items = DataObj.parseArr(new Item[] { item("a", 1) });
        assertEquals("a", ((DataObj) items.getObject(0)).getString("name", null));
    }

    // hasInterface also finds interfaces declared by a superclass
    @Test
    void subclassesOfDataParseAndInheritedMapsAreMapped() {
        SubItem s = new SubItem();
        s.name = "sub";
        s.weight = 2.5;
        // name from Item and weight from SubItem both appear, so superclass fields are read too.
        DataObj d = DataObj.parseObj(s);
        assertEquals("sub", d.getString("name", null));
        assertEquals(2.5, d.getDouble("weight", 0));
        SubItem back = DataObj.create(d, SubItem.class);
        assertEquals("sub", back.name);
        assertEquals(2.5, back.weight);

        // TreeMap implements Map only through its hierarchy; parse still treats it as a Map and
        // turns its Item values into DataObj.
        TreeMap<String, Item> map = new TreeMap<>(Map.of("k", item("v", 1)));
        Map<?, ?> parsed = DataObj.parse(map, Map.class);
        assertEquals("v", ((DataObj) parsed.get("k")).getString("name", null));
    }

    // baseOfClass counts interfaces, so List/Map fields do not come back null
    @Test
    void listAndMapFieldsSurviveCreate() {
        DataObj d = DataObj.parseObj(order());
        // The List field stays a List after parseObj, and create rebuilds both the List and Map
        // fields instead of leaving them null.
        assertEquals(List.of("x", "y"), d.get("tags", List.class));
        Order back = DataObj.create(d, Order.class);
        assertEquals(List.of("x", "y"), back.tags);
        assertEquals(9, back.stock.get("pen"));
        List<?> list = DataObj.parse(new ArrayList<>(List.of(item("q", 1))), List.class);
        assertEquals("q", ((DataObj) list.get(0)).getString("name", null));
    }
}
