/*
 * Holds one entry of the server's update list: the module type, the update time in milliseconds
 * and the image URL. parseJson turns a JSON array of objects with ModuleID, InsertDate and
 * FilePath fields into these entries, skipping any ModuleID that ModuleType does not know.
 */
package com.caltedor.xxetxy.data_loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module {

    private ModuleType type;

    private long dateUpdate;

    private String filePath;

    public Module(int type, long dateUpdate, String filePath) {
        // An unknown code gives a null type; parseJson filters those entries out beforehand.
        this.type = ModuleType.getByCode(type);
        this.dateUpdate = dateUpdate;
        this.filePath = filePath;
    }

    public ModuleType getType() {
        return type;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Throws JSONException for a malformed array or a missing or mistyped field, which
     * GetUpdatesTask treats as a failed fetch. For example, an object with ModuleID 1 and
     * InsertDate 1000 yields a FLYER module with dateUpdate 1000000.
     */
    public static List<Module> parseJson(String stringJson) throws JSONException {
        List<Module> listModules = new ArrayList<Module>();

        JSONArray listJsonModules = new JSONArray(stringJson);

        if (listJsonModules != null) {
            for (int i = 0; i < listJsonModules.length(); i++) {
                JSONObject jsonModule = listJsonModules.getJSONObject(i);
                // a module type that the app doesn't know has no file to update
                if (ModuleType.getByCode(jsonModule.getInt("ModuleID")) == null) {
                    continue;
                }

                // InsertDate is given in seconds
                listModules.add(new Module(jsonModule.getInt("ModuleID"), jsonModule.getLong("InsertDate")*1000L, jsonModule.getString("FilePath")));
            }
        }

        return listModules;
    }
}
