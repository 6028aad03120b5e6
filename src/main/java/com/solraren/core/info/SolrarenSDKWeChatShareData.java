package com.solraren.core.info;

/**
 * A WeChat share. The media object is a MiniProgramObject for MediaType.MiniProgram and an
 * ImageObject for MediaType.Image.
 */
public class SolrarenSDKWeChatShareData extends SolrarenSDKBaseShareData {

    public static class MiniProgramObject {
        private final String webPageUrl;
        private final String originId;

        /**
         * webPageUrl opens on WeChat versions without mini programs; originId is the mini
         * program's original id.
         */
        public MiniProgramObject(String webPageUrl, String originId) {
            this.webPageUrl = webPageUrl;
            this.originId = originId;
        }

        public String getWebPageUrl() {
            return webPageUrl;
        }

        public String getOriginId() {
            return originId;
        }

        @Override
        public String toString() {
            return "MiniProgramObject{webPageUrl=" + webPageUrl + ", originId=" + originId + "}";
        }
    }

    public static class ImageObject {
        private final String imagePath;
        private final String imageData;

        /**
         * Either a local image path or the Base64 of the image; the path wins when both are set.
         */
        public ImageObject(String imagePath, String imageData) {
            this.imagePath = imagePath;
            this.imageData = imageData;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getImageData() {
            return imageData;
        }

        @Override
        public String toString() {
            return "ImageObject{imagePath=" + imagePath + "}";
        }
    }
}
