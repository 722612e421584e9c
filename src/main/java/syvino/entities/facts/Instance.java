/*
 * Links a template id to call-to-action data and a JSON array of token strings, and produces
 * display text by filling the attached Template's string with those tokens. Both the parsed token
 * list and the filled text are computed on first use and cached. The setters do not clear these
 * caches, so changing the tokens or the template afterwards can leave stale results. The template
 * must be attached with setTemplate, because templateId is never used here to look one up.
 */
package syvino.entities.facts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.JsonSerializer;
import syvino.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance of a template (template id plus filled in tokens).
 *
 */

public class Instance
{
    // Members

    private List<String> individualTokens;
    /**
     * Caches the result of getPopulatedText; null or empty means it has to be computed again.
     */
    private String populatedText;

    @JsonProperty("template")
    private Template template;

    @JsonProperty("templateId")
    private int templateId;

    @JsonProperty("callToActionData")
    private String callToActionData;

    @JsonProperty("templateTokens")
    private String templateTokens;

    // Constructors

    public Instance()
    {
    }

    public Instance(int templateId, String callToActionData, String templateTokens)
    {
        this.templateId = templateId;
        this.callToActionData = callToActionData;
        this.templateTokens = templateTokens;
    }

    // Public Methods

    public int getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(int templateId)
    {
        this.templateId = templateId;
    }

    public String getCallToActionData()
    {
        return callToActionData;
    }

    public void setCallToActionData(String callToActionData)
    {
        this.callToActionData = callToActionData;
    }

    public String getTemplateTokens()
    {
        return templateTokens;
    }

    public void setTemplateTokens(String templateTokens)
    {
        this.templateTokens = templateTokens;
    }

    public void setTemplate(Template template)
    {
        this.template = template;
    }

    public Template getTemplate()
    {
        return template;
    }

    /**
     * A method that returns the template text with the tokens embedded in the placeholders.
     *
     * @return The template string with the tokens embedded in the placeholders, or null if there is no template.
     */
    @JsonIgnore
    public String getPopulatedText()
    {
        String result;

        if (template == null)
        {
            // A missing template is logged on every call and gives null.
            LogManager.logWarning("Can't return populated text, instance template is null");
            result = null;
        }
        else
        {
            // Text that formats to an empty string is treated as not cached and is formatted again
            // on each call.
            if (Strings.isNullOrEmpty(populatedText))
            {
                try
                {
                    List<String> listTokens = getIndividualTokens();
                    Object[] tokens = listTokens.toArray();
                    // The tokens fill the template's placeholders in list order, following
                    // StringUtil.format's rules.
                    populatedText = StringUtil.format(template.getTemplateString(), tokens);
                }
                catch (Throwable t)
                {
                    // On failure the cache keeps its old value, so the result may be null and the
                    // next call tries again.
                    LogManager.logWarning(t, "Exception while populating text");
                }
            }

            result = populatedText;
        }

        return result;
    }

    @JsonIgnore
    public List<String> getIndividualTokens()
    {
        if (individualTokens != null)
        {
            // Returns the cached list itself, so changes the caller makes to it affect later
            // formatting.
            return individualTokens;
        }
        else
        {
            if (!Strings.isNullOrEmpty(templateTokens))
            {
                try
                {
                    JsonSerializer serializer = JsonSerializer.getInstance();
                    // Parses a JSON array of strings; "[\"Alice\",\"3\"]" gives the two tokens
                    // Alice and 3.
                    individualTokens = serializer.parseJson(templateTokens, new TypeReference<List<String>>(){});

                    return individualTokens;
                }
                catch (Throwable t)
                {
                    // After a parse error, control falls through and an empty list is cached, so
                    // the parse is not retried.
                    LogManager.logError(t, "Exception while parsing template tokens: %s", templateTokens);
                }
            }

            // Tokens that are null or empty also end up as a cached empty list.
            if (individualTokens == null) individualTokens = new ArrayList<String>();
            return individualTokens;
        }
    }
}
