/*
 * Parses a recommendation detail whose reasons array holds one object per type code, and checks
 * which RecommendationReason subclass the entities serialization manager builds for each. It also
 * checks that an entry with no matching class stays in the list as null.
 */
package syvino.entities.recommendations.explanations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.entities.io.EntitiesSerializationManager;
import syvino.entities.recommendations.RecommendationDetail;
import syvino.framework.io.JsonSerializer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecommendationReasonDeserializerTest {

    @Test
    public void theTypeCodePicksTheReasonClass() throws Exception {
        // Seven entries in a fixed order, read back by index below, so adding or reordering one
        // shifts every expected class. The last entry spells its key "Type" and adds a priority.
        RecommendationDetail detail = JsonSerializer.parseJson("{\"reasons\":["
                + "{\"type\":2},{\"type\":6},{\"type\":3},{\"type\":1},{\"type\":10},{\"type\":4},{\"priority\":3,\"Type\":8}]}",
                new TypeReference<RecommendationDetail>() {}, EntitiesSerializationManager.getInstance());
        List<RecommendationReason> reasons = detail.getRecommendationReasons();

        assertEquals(ApplicationReason.class, reasons.get(0).getClass());
        // Index 1 is checked for its enum value as well as its class, because index 0 (type 2) and
        // index 1 (type 6) both come back as ApplicationReason.
        assertEquals(ReasonType.SIMILARTOINSTALLEDAPP, reasons.get(1).getReasonType());
        assertEquals(ApplicationReason.class, reasons.get(1).getClass());
        assertEquals(CategoryReason.class, reasons.get(2).getClass());
        assertEquals(GenericReason.class, reasons.get(3).getClass());
        assertEquals(PopularReason.class, reasons.get(4).getClass());
        assertEquals(SimilarToUserReason.class, reasons.get(5).getClass());
        // Friend-likes-it has no class: that reason is left empty.
        assertNull(reasons.get(6));
    }
}
