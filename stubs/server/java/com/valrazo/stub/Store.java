package com.valrazo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub backend's in-memory store: tables of JSON rows by name, seeded from seed.json on the class
 * path, and the files uploaded since (by file id). Callers lock the store while they use it.
 */
public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private int nextFile;

    public Store() {
        reset();
    }

    /** Drops every change and upload and reloads the seed. */
    public synchronized void reset() {
        tables.clear();
        files.clear();
        fileTypes.clear();
        nextFile = 1000;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                rows(table.getKey()).add(row.getAsJsonObject());
            }
        }
    }

    /** The rows of a table, oldest first; the live list. */
    public List<JsonObject> rows(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    /** Rows whose fields equal the values (compared as text), given as field, value, field, value... */
    public List<JsonObject> where(String table, Object... fieldValues) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length && match; i += 2) {
                match = str(row, (String) fieldValues[i]).equals(String.valueOf(fieldValues[i + 1]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    public JsonObject find(String table, Object... fieldValues) {
        List<JsonObject> found = where(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row under the next free id in idField. */
    public JsonObject insert(String table, String idField, JsonObject row) {
        long max = 0;
        for (JsonObject r : rows(table)) {
            max = Math.max(max, num(r, idField));
        }
        row.addProperty(idField, max + 1);
        rows(table).add(row);
        return row;
    }

    public JsonObject user(long uid) {
        return find("users", "uid", uid);
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    public JsonObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    /** Stores an uploaded file and returns its new id. */
    public String putFile(byte[] data, String type) {
        String id = String.valueOf(nextFile++);
        files.put(id, data);
        fileTypes.put(id, type);
        return id;
    }

    public byte[] file(String id) {
        return files.get(id);
    }

    public String fileType(String id) {
        return fileTypes.get(id);
    }

    public static long num(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    public static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
