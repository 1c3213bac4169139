/*
 * Reads the task dispatcher's session config and, only when it reports an image config, checks
 * three cached local paths in turn: two read from session storage by key and the header one from a
 * getter. Each blank path triggers its own download through ImageDownloader with the app config,
 * dispatcher, config, URL and a key name. The checks are independent, so any subset of the three
 * images may be downloaded in one run.
 */
package app.conversation2;

import app.util.TextAndViewUtils;

import platform.AppConfig;
import app.model.ImageDownloader;
import app.session.SessionConfig;
import domain.Task;
import dispatch.TaskDispatcher;

/**
 * Starts downloads for the agent fallback, bot fallback and header images whose cached local path
 * is blank.
 */
public class LoadFallbackImagesTask extends Task {
    public final ConversationController viewModel;

    public LoadFallbackImagesTask(ConversationController viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        AppConfig appConfig = viewModel.appConfig;
        TaskDispatcher dispatcher = viewModel.taskDispatcher;
        SessionConfig sessionConfigInfo = dispatcher.sessionConfig;
        // Without an image config nothing is checked or downloaded, even if every cached path is
        // blank.
        if (sessionConfigInfo.hasImageConfig()) {
            String cachedAgentFallbackImagePath = sessionConfigInfo.storage.getString("agentFallbackImageLocalPath", "");
            if (TextAndViewUtils.isBlank(cachedAgentFallbackImagePath)) {
                // The config is re-read from the dispatcher for the download rather than reusing
                // sessionConfigInfo, so the download gets whatever config the dispatcher holds at
                // this point.
                SessionConfig currentConfig = dispatcher.sessionConfig;
                String agentFallbackImageUrl = currentConfig.getAgentFallbackImageUrl();
                ImageDownloader.downloadImage(appConfig, dispatcher, currentConfig, agentFallbackImageUrl,"agentFallbackImageUrl");
            }
            String cachedBotFallbackImagePath = sessionConfigInfo.storage.getString("botFallbackImageLocalPath", "");
            if (TextAndViewUtils.isBlank(cachedBotFallbackImagePath)) {
                SessionConfig currentConfig = dispatcher.sessionConfig;
                String botFallbackImageUrl = currentConfig.getBotFallbackImageUrl();
                ImageDownloader.downloadImage(appConfig, dispatcher, currentConfig, botFallbackImageUrl,"botFallbackImageUrl");
            }

            if (TextAndViewUtils.isBlank(sessionConfigInfo.getHeaderImageLocalPath())) {
                SessionConfig currentConfig = dispatcher.sessionConfig;
                String headerImageUrl = currentConfig.getHeaderImageUrl();
                ImageDownloader.downloadImage(appConfig, dispatcher, currentConfig, headerImageUrl,"headerImageUrl");
            }
        }

    }
}
