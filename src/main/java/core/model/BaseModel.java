/*
 * Subclasses inherit this JSON toString; Gson reads their fields by reflection, so its cost grows
 * with the model's size.
 */
package core.model;

import core.json.JsonSerializationWrapper;

/**
 * Base of the models read from the server as JSON. A model prints as its JSON.
 */
public class BaseModel {
    @Override
    public String toString() {
        return JsonSerializationWrapper.toJson(this);
    }
}
