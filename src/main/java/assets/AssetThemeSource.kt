package assets

/** The theme as the asset manifest's files give it (first of ThemeConfig's sources). */
class AssetThemeSource
