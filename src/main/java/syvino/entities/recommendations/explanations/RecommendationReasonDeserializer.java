/*
 * Turns a JSON object into the RecommendationReason subclass named by its "type" field. The
 * parser's codec reads the whole object into a tree. The fields are scanned for the type code,
 * which is mapped through ReasonType.getType to a subclass. The same tree is then bound again as
 * that subclass. The result is null when no "type" field exists, when its value cannot be read or
 * matches no constant, or when the matching type has no subclass branch here.
 */
package syvino.entities.recommendations.explanations;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import syvino.framework.diagnostics.LogManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class RecommendationReasonDeserializer extends StdDeserializer<RecommendationReason> {

	private static final long serialVersionUID = -8426946385251508661L;

	public RecommendationReasonDeserializer() {
        super(RecommendationReason.class);
    }

    @Override
    public RecommendationReason deserialize(final JsonParser jp, final DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

    	// The whole object is buffered as a tree first, because the concrete class is only known
    	// after the "type" field is seen, and the same data must then be read a second time.
    	final ObjectMapper mapper = (ObjectMapper) jp.getCodec();
        final ObjectNode root = (ObjectNode) mapper.readTree(jp);
        final Iterator<Map.Entry<String, JsonNode>> elementsIterator = root.fields();

        // Stays null unless a supported type is found, so every early exit below returns null.
        RecommendationReason reason = null;
        
        while (elementsIterator.hasNext()) {
        	
        	final Map.Entry<String, JsonNode> element = elementsIterator.next();
        	
            // The key is compared in lower case, so "Type" or "TYPE" also select the type field.
            if (element.getKey().toLowerCase().equals("type")) {

                final short value;
                ReasonType type;
                
                try {
                	// The cast keeps only the low 16 bits, so 65537 becomes 1 and maps to GENERIC.
                	// A non-numeric Jackson node returns 0 from intValue, which maps to UNKNOWN
                	// and ends in the default branch.
                	value = (short) element.getValue().intValue(); 
                	type = ReasonType.getType(value);
                } catch (final Throwable e) {
                    
                	LogManager.logError(e, "Unable to parse %s as an intValue.", element.getValue());
                    
                    // Leaves the field loop entirely, so a bad type value ends the whole method
                    // with null.
                    break;
                }
                
                // getType returns null for codes with no constant, such as 11 or -1.
                if (type == null) {
                	
                	LogManager.logError("RecommendationReason type %s not implemented.", value);
                	
                	break;
                }
                
                // Each branch turns the root back into a JSON string and binds the full object to
                // the chosen class. Fields specific to that subclass are read along with type and
                // priority. Four types share ApplicationReason.
                switch (type) {
                	
                	case APPLICATION:

                		reason = mapper.readValue(root.toString(), ApplicationReason.class);
                		break;
                		
                	case CATEGORY:
                		
                		reason = mapper.readValue(root.toString(), CategoryReason.class);
                		break;
                	
                	// No reason is built for this type, so the method returns null.
                	case FRIENDLIKESIT:

                		LogManager.logError("RecommmendationReason friend likes it not implemented");
                		
            			break;

                	case GENERIC:

                		reason = mapper.readValue(root.toString(), GenericReason.class);
                		
                		break;
                		
                	case POPULAR:

                		reason = mapper.readValue(root.toString(), PopularReason.class);
                		
                		break;

                	case POPULARINLOCATION:
                		
                		LogManager.logError("RecommmendationReason popular in location not implemented");
                		
                		break;
                		
                	case SIMILARTOINSTALLEDAPP:
                		
                		reason = mapper.readValue(root.toString(), ApplicationReason.class);
                		
                		break;
                		
                	case SIMILARTOPOSITIVELYRATEDAPP:
                		
                		reason = mapper.readValue(root.toString(), ApplicationReason.class);
                		
                		break;
                	
                	case SIMILARTOUSEDAPP:
                		
                		reason = mapper.readValue(root.toString(), ApplicationReason.class);
                		
                		break;

                	case SIMILARTOUSER:

                		reason = mapper.readValue(root.toString(), SimilarToUserReason.class);
                		
                		break;
                		
                	// Reached by UNKNOWN (code 0), which also returns null.
                	default:
                		
                		LogManager.logError("RecommendationReason type %s not implemented.", type);
                		
                		break;
                }
                
                // Only the first field named "type" is used; any later one is ignored.
                break;
            }
        }

        return reason;
    }
}
