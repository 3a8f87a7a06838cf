/*
 * Defines a fixed set of navigation destinations as singleton subclasses of AppRoute, each pairing
 * a lowercase route string with value-like equals, hashCode and toString. The abstract base only
 * stores the string. Each nested class passes its own string through the marker constructor and
 * exposes one shared INSTANCE. Equality depends on the subclass alone, so two objects of the same
 * route type compare equal and hash alike.
 */
package com.dradavia.coodiag.core.navigation;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppRoute {
    public static final int $stable = 0;
    /**
     * Set once at construction and never changed; getRoute returns it as is.
     */
    private final String route;

    private AppRoute(String route) {
        this.route = route;
    }

    public final String getRoute() {
        return this.route;
    }

    /**
     * The marker argument is ignored; subclasses pass null, and this constructor only forwards to
     * the private one.
     */
    public AppRoute(String route, DefaultConstructorMarker marker) {
        this(route);
    }

    public static final class Home extends AppRoute {
        public static final int $stable = 0;
        public static final Home INSTANCE = new Home();

        private Home() {
            super("home", null);
        }

        @Override
        public boolean equals(Object other) {
            // The identity check is a shortcut; the instanceof test alone would give the same
            // answer.
            if (this == other) {
                return true;
            }
            return other instanceof Home;
        }

        @Override
        public int hashCode() {
            // A fixed per-class constant, consistent with equals because every Home is equal to
            // every other Home.
            return 1888448517;
        }

        @Override
        public String toString() {
            return "Home";
        }
    }

    /**
     * Follows the same pattern as Home, with its own route string and hash constant.
     */
    public static final class Settings extends AppRoute {
        public static final int $stable = 0;
        public static final Settings INSTANCE = new Settings();

        private Settings() {
            super("settings", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Settings;
        }

        @Override
        public int hashCode() {
            return 776156233;
        }

        @Override
        public String toString() {
            return "Settings";
        }
    }

    /**
     * Another singleton route; equals accepts any Connect, and the hash does not depend on the
     * route string.
     */
    public static final class Connect extends AppRoute {
        public static final int $stable = 0;
        public static final Connect INSTANCE = new Connect();

        private Connect() {
            super("connect", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Connect;
        }

        @Override
        public int hashCode() {
            return -1148099580;
        }

        @Override
        public String toString() {
            return "Connect";
        }
    }

    /**
     * Report route, built the same way: private constructor, shared INSTANCE and type-based
     * equality.
     */
    public static final class Report extends AppRoute {
        public static final int $stable = 0;
        public static final Report INSTANCE = new Report();

        private Report() {
            super("report", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Report;
        }

        @Override
        public int hashCode() {
            return -1694982438;
        }

        @Override
        public String toString() {
            return "Report";
        }
    }

    /**
     * Service route in the same singleton form; toString returns the class name rather than the
     * route string.
     */
    public static final class Service extends AppRoute {
        public static final int $stable = 0;
        public static final Service INSTANCE = new Service();

        private Service() {
            super("service", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Service;
        }

        @Override
        public int hashCode() {
            return -115297841;
        }

        @Override
        public String toString() {
            return "Service";
        }
    }

    /**
     * Diagnosis route, same form; its hash constant differs from the others but only needs to
     * agree with equals within this class.
     */
    public static final class Diagnosis extends AppRoute {
        public static final int $stable = 0;
        public static final Diagnosis INSTANCE = new Diagnosis();

        private Diagnosis() {
            super("diagnosis", null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Diagnosis;
        }

        @Override
        public int hashCode() {
            return -2035861621;
        }

        @Override
        public String toString() {
            return "Diagnosis";
        }
    }
}
