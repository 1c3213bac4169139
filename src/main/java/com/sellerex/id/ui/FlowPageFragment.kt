package com.sellerex.id.ui

import app.dialog.TouchDismissFragment

/** A page of a FlowFragment's pager (the onboarding pages). */
abstract class FlowPageFragment : TouchDismissFragment()
