/*
 * Ends the caller's HTTP session on each GET request; other HTTP methods keep the servlet's
 * default handling, and the response body stays empty.
 */
package com.zenriza.analytics.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

public class CleanServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        req.getSession().invalidate();
    }
}
