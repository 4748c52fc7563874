/*
 * Redirects a request that has no extra path, or exactly the one legacy segment, to a fixed
 * sibling path under the same parent URL. Any other path gets 404, and any failure is logged and
 * answered with 500.
 */
package com.zenriza.ui.analytics.application;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LegacyRedirect extends HttpServlet {

    /**
     * Default logger
     */
    private static final Logger LOGGER = Logger.getLogger(LegacyRedirect.class.getName());

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            // Redirect the legacy path to the sibling "/semarchy" path
            if (request.getPathInfo() == null || request.getPathInfo().equals("/torrimex")) {
                String url = request.getRequestURL().toString();
                // Cutting at the last slash drops the final segment: a request URL ending in
                // "/ctx/old" yields a base ending in "/ctx", and the target segment is appended to
                // that.
                int lastSlash = url.lastIndexOf("/");
                String basePath = url.substring(0, lastSlash);
                response.sendRedirect(response.encodeRedirectURL(basePath + "/semarchy"));
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }

        } catch (Exception e) {

            LOGGER.log(Level.SEVERE,
                       e.toString(),
                       e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        }
    }

}
