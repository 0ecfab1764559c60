/*
 * Store hands out its live rows and lists: insert keeps the caller's map, and table, select and
 * first return the stored maps, so changing a returned row changes the table. Ids count up per
 * table from 1, and VitaServer takes this object's lock around its own reads of codes and tokens.
 */
package com.draralor.vitaphone.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The replacement server's memory: named tables of rows (field maps with an "id" each), stored
 * files, issued codes and session tokens. Nothing is written to disk; a stop() forgets it all.
 */
public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    /** Stored uploads by file id. */
    final Map<Long, byte[]> files = new HashMap<>();
    /** Last code issued per phone (the SMS gateway stand-in). */
    final Map<String, String> codes = new HashMap<>();
    /** Session token to pid. */
    final Map<String, Long> tokens = new HashMap<>();

    public synchronized long nextId(String sequence, long first) {
        Long last = sequences.get(sequence);
        long id = last == null ? first : last + 1;
        sequences.put(sequence, id);
        return id;
    }

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Adds the row under a new id (unless it has one) and returns it. */
    public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
        if (!row.containsKey("id")) {
            row.put("id", nextId(name, 1));
        }
        table(name).add(row);
        return row;
    }

    public synchronized List<Map<String, Object>> select(String name, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(name)) {
            if (where.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized Map<String, Object> first(String name, Predicate<Map<String, Object>> where) {
        for (Map<String, Object> row : table(name)) {
            if (where.test(row)) {
                return row;
            }
        }
        return null;
    }

    public synchronized boolean delete(String name, Predicate<Map<String, Object>> where) {
        return table(name).removeIf(where);
    }

    public synchronized long putFile(byte[] data) {
        long fid = nextId("file", 1);
        files.put(fid, data);
        return fid;
    }

    public synchronized byte[] file(long fid) {
        return files.get(fid);
    }

    public static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
