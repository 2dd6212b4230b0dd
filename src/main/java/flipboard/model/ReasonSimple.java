/*
 * Plain data pairing the reason text with the section links it names.
 */
package flipboard.model;

import java.util.List;

import core.model.BaseModel;

/**
 * Why an item is shown ("From Tech"), with the sections the text names.
 */
public class ReasonSimple extends BaseModel {
    public String text;
    public List<FeedSectionLink> sectionLinks;
}
