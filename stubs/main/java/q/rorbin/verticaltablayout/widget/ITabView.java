// Stand-in for VerticalTabLayout 1.2.x's q.rorbin.verticaltablayout.widget.ITabView: the tab's parts.
// This app builds icons and badges with no settings, so they carry none.
package q.rorbin.verticaltablayout.widget;

public interface ITabView {
    class TabIcon {
        public static class Builder {
            public TabIcon build() {
                return new TabIcon();
            }
        }
    }

    class TabBadge {
        public static class Builder {
            public TabBadge build() {
                return new TabBadge();
            }
        }
    }

    class TabTitle {
        String content = "";
        int colorSelected = 0xFF000000;
        int colorNormal = 0xFF666666;
        int textSize = 16;

        public static class Builder {
            private final TabTitle title = new TabTitle();

            public Builder setContent(String content) {
                title.content = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                title.colorSelected = colorSelected;
                title.colorNormal = colorNormal;
                return this;
            }

            public Builder setTextSize(int sp) {
                title.textSize = sp;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }
}
