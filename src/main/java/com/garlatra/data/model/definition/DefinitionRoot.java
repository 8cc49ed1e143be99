/*
 * Keeps every definition from the Definitions table in memory, applies each entry's linking to
 * content in list order, and finds an entry by term ignoring case. load must run before
 * getDefinition, which iterates the list directly.
 */
package com.garlatra.data.model.definition;

import android.content.Context;
import android.database.Cursor;

import com.garlatra.handlers.DBHandler;

import java.util.ArrayList;

public class DefinitionRoot {
    public ArrayList<Definition> definitions;

    public void load(Context context) {

        Cursor cursor = DBHandler.getInstance().query(context, Definition.TABLE_NAME);
        // A new list replaces any earlier one, so calling load again reloads instead of appending.
        definitions = new ArrayList<Definition>();

        while (cursor.moveToNext()) {
            definitions.add(new Definition(cursor));
        }
        cursor.close();
    }

    public String linkDefinitions(String content) {
        if (content != null && !content.equals("") && definitions != null && definitions.size() > 0) {
            for (Definition def : definitions)
                content = def.linkDefinition(content);
        }
        return content;
    }

    public Definition getDefinition(String word) {
        if (word != null && !word.equals("")) {
            for (Definition definition : definitions) {
                if (definition.getWord().equalsIgnoreCase(word))
                    return definition;
            }
        }
        return null;
    }
}
