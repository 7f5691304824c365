package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new Parameters(null);

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Only stores the parameters; ExoPlayer's selector also reselects tracks for the player when
     * they change.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        public final String preferredAudioLanguage;

        Parameters(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(preferredAudioLanguage);
        }
    }

    public static final class ParametersBuilder {
        private String preferredAudioLanguage;

        ParametersBuilder(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder setPreferredAudioLanguage(String language) {
            preferredAudioLanguage = language;
            return this;
        }

        public Parameters build() {
            return new Parameters(preferredAudioLanguage);
        }
    }
}
