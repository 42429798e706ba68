// Stand-in for MobTech SecVerify's UiSettings (com.mob.secverify), which is not served here:
// the look of the sign-in dialog; the stand-in shows none, so it only keeps the values.
package com.mob.secverify.datatype;

public class UiSettings {
    final boolean fullScreen;
    final boolean dialogTheme;
    final boolean checkboxDefaultState;
    final int dialogWidth;
    final int dialogOffsetX;

    UiSettings(Builder b) {
        fullScreen = b.fullScreen;
        dialogTheme = b.dialogTheme;
        checkboxDefaultState = b.checkboxDefaultState;
        dialogWidth = b.dialogWidth;
        dialogOffsetX = b.dialogOffsetX;
    }

    public static class Builder {
        private boolean fullScreen;
        private boolean dialogTheme;
        private boolean checkboxDefaultState;
        private int dialogWidth;
        private int dialogOffsetX;

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setDialogTheme(boolean dialogTheme) {
            this.dialogTheme = dialogTheme;
            return this;
        }

        public Builder setCheckboxDefaultState(boolean checkboxDefaultState) {
            this.checkboxDefaultState = checkboxDefaultState;
            return this;
        }

        public Builder setDialogWidth(int dialogWidth) {
            this.dialogWidth = dialogWidth;
            return this;
        }

        public Builder setDialogOffsetX(int dialogOffsetX) {
            this.dialogOffsetX = dialogOffsetX;
            return this;
        }

        public UiSettings build() {
            return new UiSettings(this);
        }
    }
}
