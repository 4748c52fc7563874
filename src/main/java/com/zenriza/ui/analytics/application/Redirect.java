/*
 * Sends a request for the servlet's root, with no extra path or just "/", to a fixed segment
 * directly below the request URL. Other paths get 404, and any exception is logged and answered
 * with 500.
 */
package com.zenriza.ui.analytics.application;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Redirect extends HttpServlet {

    /**
     * Default logger
     */
    private static final Logger LOGGER = Logger.getLogger(Redirect.class.getName());

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {

            if (request.getPathInfo() == null || request.getPathInfo().equals("/")) {

                String url = request.getRequestURL().toString();
                // The slash is added only when missing, so a URL ending in "/ctx" and one ending
                // in "/ctx/" both redirect to "/ctx/" plus the target segment.
                if (!url.endsWith("/")) {
                    url = url + "/";
                }

                response.sendRedirect(response.encodeRedirectURL(url + "semarchy"));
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
