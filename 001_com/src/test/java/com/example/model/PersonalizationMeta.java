/*
 * Builds the class metadata for personalization parameters. The constructor names the class,
 * installs empty attribute containers, and then calls key once per parameter; key registers two
 * attributes in the attribute map. Each parameter gets an odd id, and its boolean "UserDefined"
 * flag gets the next even id.
 */
package com.example.model;

import com.sybase.reflection.AttributeMap;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.ModelMetaData;
import com.sybase.reflection.PersonalizationMetaData.PersonalizationType;

/**
 * Metadata of the model's personalization parameters: each key, its kind (client, server or
 * session; the sync user's username and password are session keys), whether its stored value is
 * encrypted, and its companion "UserDefined" flag.
 */
public class PersonalizationMeta extends ClassMetaData {

    PersonalizationMeta(ModelMetaData model) {
        super(model);
        initName("PersonalizationParameters");
        // The list and the map must be in place before key runs, since add writes into
        // getAttributeMap().
        initAttributes(new AttributeMetaDataList());
        initAttributeMap(new AttributeMap());
        // Arguments are id, name, type, personalization kind, whether the stored value is
        // encrypted, and the default value; for example, region gets ids 1 and 2 and the default
        // "north".
        key(1, "region", "string", PersonalizationType.Client, false, "north");
        key(3, "pin", "string", PersonalizationType.Client, true, "");
        key(5, "maxItems", "int", PersonalizationType.Server, false, "10");
        key(7, "token", "string", PersonalizationType.Server, true, "");
        key(9, "note", "string", PersonalizationType.Session, false, "");
        key(11, "username", "string", PersonalizationType.Session, false, "");
        key(13, "password", "string", PersonalizationType.Session, false, "");
    }

    private void key(int id, String name, String type, PersonalizationType kind, boolean encrypted, String value) {
        add(addAttributeWithParams(id, name, type, 0, false, false, false, false, false, false, false, null, "", "",
                0, 0, AttributeMetaData.GENERATED_SCHEME.NONE, "", value, kind, encrypted, false, false));
        // The flag attribute is built with the short parameter form, so no kind, encryption
        // setting or default is given for it.
        add(addAttributeWithParams(id + 1, name + "UserDefined", "boolean", 0, false, false, false, false, false,
                false, false, null));
    }

    private void add(AttributeMetaData a) {
        // Entries are keyed by attribute name, so a parameter and its flag are reached as, for
        // example, "pin" and "pinUserDefined".
        getAttributeMap().add(a.getName(), a);
    }
}
