package app.dialog

/** The navigation bar of the FAQ and other pages for a logged-out user. */
class HeadDefaultFragment : CompactNavigationFragment()

/** The navigation bar of pages over the profile. */
class HeadLoggedInFragment : CompactNavigationFragment()

/** The navigation bar of pages beside the wide (landscape) profile head. */
class HeadLoggedInWideFragment : CompactNavigationFragment()

/** The navigation bar of a split (landscape) layout. */
class SplitNavigationFragment : CompactNavigationFragment()

/** The navigation bar of the tablet layout. */
class TabletNavigationFragment : CompactNavigationFragment()

/** The head of logged-in pages on screens that are not small. */
class HeadLoggedInRegularFragment : HeadFragment()
