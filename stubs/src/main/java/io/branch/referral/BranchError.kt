// Stand-in for the Branch SDK's error type (io.branch.referral.BranchError). Written from this
// project's callers, which read only its message. This stand-in never reports one.
package io.branch.referral

class BranchError(val message: String)
