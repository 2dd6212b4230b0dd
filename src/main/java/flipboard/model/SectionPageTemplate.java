/*
 * Describes a page as areas with fractional frames. getAreas keeps the areas usable in one
 * orientation, and each area's getters read the frame chosen for that orientation. For example, x
 * 0.5 on a page 1000 px wide puts the area's left edge at 500 px.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import core.model.BaseModel;

/**
 * A page layout: areas where items go, each with a frame for portrait and, where it differs, one
 * for landscape. Frames are fractions (0..1) of the page size.
 */
public class SectionPageTemplate extends BaseModel {
    public String name;
    public List<Area> areas;

    /** The areas that have a frame for this orientation. */
    public List<Area> getAreas(boolean portrait) {
        List<Area> result = new ArrayList<>();
        if (areas != null) {
            for (Area area : areas) {
                // In portrait an area needs a portrait frame. In landscape it needs a landscape
                // frame or, failing that, a portrait one, because frame falls back.
                if (area.frame(portrait) != null) {
                    result.add(area);
                }
            }
        }
        return result;
    }

    public static class Area extends BaseModel {
        public Frame portrait;
        public Frame landscape;

        Frame frame(boolean isPortrait) {
            // Landscape uses the portrait frame when no landscape frame is given.
            return isPortrait || landscape == null ? portrait : landscape;
        }

        /**
         * Call these only for areas that getAreas returned for the same orientation; those have a
         * non-null frame.
         */
        public float getX(boolean isPortrait) {
            return frame(isPortrait).x;
        }

        public float getY(boolean isPortrait) {
            return frame(isPortrait).y;
        }

        public float getWidth(boolean isPortrait) {
            return frame(isPortrait).width;
        }

        public float getHeight(boolean isPortrait) {
            return frame(isPortrait).height;
        }
    }

    public static class Frame extends BaseModel {
        public float x;
        public float y;
        public float width;
        public float height;
    }
}
