/*
 * Checks the web-parts portlet against Spring's portlet mocks. Each test builds a fresh portlet
 * through the shared helper, which adds the title and code init parameters and the message bundle
 * and then calls init, before render or processAction runs. Render tests read the title, request
 * attributes and included JSP off the mocks. Action tests read back the request's preferences and
 * the response's render parameter. A stored preference wins over the matching init parameter,
 * which serves as the fallback.
 */
package jp.sf.pal.webparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * WebPartsPortletのテストです。ポータルと同じく init() のあとに render() または processAction() を呼び出します。
 */
public class WebPartsPortletTest {

    /** portlet.xml の resource-bundle */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("jp.sf.pal.webparts.resources.Messages");

    /**
     * Adds the default title and an empty default code as init parameters, and registers the
     * bundle under English so the update message can be compared with this same bundle's text;
     * init must run before any request is handled.
     */
    private WebPartsPortlet portlet(MockPortletConfig config) throws Exception {
        config.addInitParameter(WebPartsPortlet.TITLE, "初期タイトル");
        config.addInitParameter(WebPartsPortlet.CODE, "");
        config.setResourceBundle(Locale.ENGLISH, BUNDLE);
        WebPartsPortlet portlet = new WebPartsPortlet();
        portlet.init(config);
        return portlet;
    }

    /**
     * A new portlet per call keeps no state between renders; callers may put extra init parameters
     * in the config first, since the helper only adds to it.
     */
    private MockRenderResponse render(MockPortletConfig config,
            MockRenderRequest request) throws Exception {
        MockRenderResponse response = new MockRenderResponse();
        portlet(config).render(request, response);
        return response;
    }

    @Test
    public void viewShowsStoredCodeUnderStoredTitle() throws Exception {
        MockRenderRequest request = new MockRenderRequest(PortletMode.VIEW);
        request.getPreferences().setValue(WebPartsPortlet.TITLE, "タイトル");
        request.getPreferences().setValue(WebPartsPortlet.CODE, "<b>部品</b>");
        MockRenderResponse response = render(new MockPortletConfig(), request);
        assertEquals("タイトル", response.getTitle());
        assertEquals("<b>部品</b>", request.getAttribute(WebPartsPortlet.CODE));
        assertEquals("/WEB-INF/jsp/view.jsp", response.getIncludedUrl());
    }

    /**
     * With no preferences, the title falls back to the init parameter, and the VIEW_PAGE init
     * parameter replaces the default view JSP.
     */
    @Test
    public void viewPageInitParameterOverridesDefault() throws Exception {
        MockPortletConfig config = new MockPortletConfig();
        config.addInitParameter(WebPartsPortlet.VIEW_PAGE, "/WEB-INF/jsp/other.jsp");
        MockRenderResponse response =
                render(config, new MockRenderRequest(PortletMode.VIEW));
        assertEquals("初期タイトル", response.getTitle());
        assertEquals("/WEB-INF/jsp/other.jsp", response.getIncludedUrl());
    }

    @Test
    public void editShowsPreferencesAndMessage() throws Exception {
        MockRenderRequest request = new MockRenderRequest(PortletMode.EDIT);
        request.getPreferences().setValue(WebPartsPortlet.URL, "http://example.com/");
        MockRenderResponse response = render(new MockPortletConfig(), request);
        // Title and code come from the init parameters because no preference holds them, while the
        // stored URL preference is passed through unchanged.
        assertEquals("初期タイトル", request.getAttribute(WebPartsPortlet.TITLE));
        assertEquals("http://example.com/", request.getAttribute(WebPartsPortlet.URL));
        assertEquals("", request.getAttribute(WebPartsPortlet.CODE));
        // Without a message parameter the attribute is an empty string, not null; the second
        // render shows that a message parameter is copied as it is.
        assertEquals("", request.getAttribute(WebPartsPortlet.MESSAGE));
        assertEquals("/WEB-INF/jsp/edit.jsp", response.getIncludedUrl());

        request = new MockRenderRequest(PortletMode.EDIT);
        request.setParameter(WebPartsPortlet.MESSAGE, "更新");
        render(new MockPortletConfig(), request);
        assertEquals("更新", request.getAttribute(WebPartsPortlet.MESSAGE));
    }

    @Test
    public void editActionStoresPreferencesAndSetsMessage() throws Exception {
        MockActionRequest request = new MockActionRequest(PortletMode.EDIT);
        request.setParameter(WebPartsPortlet.TITLE, "新タイトル");
        request.setParameter(WebPartsPortlet.CODE, "<p>&amp;</p>");
        request.getPreferences().setValue(WebPartsPortlet.URL, "http://example.com/");
        MockActionResponse response = new MockActionResponse();
        portlet(new MockPortletConfig()).processAction(request, response);
        PortletPreferences prefs = request.getPreferences();
        assertEquals("新タイトル", prefs.getValue(WebPartsPortlet.TITLE, null));
        assertEquals("<p>&amp;</p>", prefs.getValue(WebPartsPortlet.CODE, null));
        // URL had a stored value but no submitted parameter, so the edit action overwrites it with
        // an empty string.
        assertEquals("", prefs.getValue(WebPartsPortlet.URL, null));
        // The render parameter carries the bundle's update text, which the next edit render copies
        // into the message attribute.
        assertEquals(BUNDLE.getString("WebPartsPortlet.msg.Updated"),
                response.getRenderParameter(WebPartsPortlet.MESSAGE));
    }

    @Test
    public void viewActionStoresNothing() throws Exception {
        MockActionRequest request = new MockActionRequest(PortletMode.VIEW);
        request.setParameter(WebPartsPortlet.TITLE, "新タイトル");
        MockActionResponse response = new MockActionResponse();
        portlet(new MockPortletConfig()).processAction(request, response);
        // In VIEW mode the submitted title is ignored: the preference stays unset and no message
        // is passed on.
        assertNull(request.getPreferences().getValue(WebPartsPortlet.TITLE, null));
        assertNull(response.getRenderParameter(WebPartsPortlet.MESSAGE));
    }
}
